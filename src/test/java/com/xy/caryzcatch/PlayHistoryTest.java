/*
 * Robolectric tests drive the app through its screens and check what the server data in server.app
 * records: the play history list, the record detail screen picked by a round's at_last value,
 * appeals that first need the round's video uploaded, video replay, the periodic background
 * uploader, and the feedback, remark, repair and report forms. Each test signs in and seeds rounds
 * with play(). It may write files into the video folder with video() or undeletable(), then clicks
 * through views found by the helpers. It then asserts on views, toasts, started intents and the
 * server's records. Writes to server.app are made under its lock because server threads read the
 * same objects.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.service.UploadVideoService;
import com.xy.caryzcatch.ui.AboutUsActivity;
import com.xy.caryzcatch.ui.CatchFailedFeedbackActivity;
import com.xy.caryzcatch.ui.CatchSuccessResultActivity;
import com.xy.caryzcatch.ui.DollOrderActivity;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.FeedbackActivity;
import com.xy.caryzcatch.ui.FeedbackWaitingActivity;
import com.xy.caryzcatch.ui.GameActivity;
import com.xy.caryzcatch.ui.GiftBoxActivity;
import com.xy.caryzcatch.ui.OtherReasonActivity;
import com.xy.caryzcatch.ui.OtherReportReasonActivity;
import com.xy.caryzcatch.ui.OtherUserInfoActivity;
import com.xy.caryzcatch.ui.PlayHistoryActivity;
import com.xy.caryzcatch.ui.SendGiftActivity;
import com.xy.caryzcatch.ui.SettingSysActivity;
import com.xy.caryzcatch.ui.VideoPlayerActivity;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.NumberDownTimer;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Play history, record details, appeals with their video, replays, the background upload and feedback. */
public class PlayHistoryTest extends AppTest {
    /**
     * Counter behind every seeded round's ids and names; it is static and never reset, so ids keep
     * growing across the tests of one run and video file names never repeat (the first call gives
     * "L91", the fifth "L95").
     */
    private static int ids;
    /**
     * Main screen returned by signIn(); navigation to the user panel, settings and gift box starts
     * here.
     */
    private EmptyActivity main;
    /**
     * The server-side record of the signed-in user; tests change its plays and read its brilliant
     * count directly.
     */
    private AppApi.User user;

    /** The uploader is one static thread per process, and its folder outlives a test. */
    @Before
    public void freshUploads() throws Exception {
        // Both static fields are set to null so each test starts with no uploader instance and no
        // file marked as being uploaded.
        clearStatic(UploadVideoService.class, "uploadVideoService");
        clearStatic(UploadVideoService.class, "currentFileName");
        // listFiles() returns null when the folder does not exist, hence the check; File.delete()
        // cannot remove a non-empty folder, so folders made by undeletable() are removed by their
        // own tests.
        File[] old = new File(Contact.getVideoDir()).listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    /**
     * The seeded user already has four rounds, so ten more make fourteen: the first page shows ten
     * and a bottom pull fetches the other four.
     */
    @Test
    public void historyListsPagesAndPullLoadsMore() throws Exception {
        signedIn();
        for (int i = 0; i < 10; i++) play(1, 0, "", 60 + i);
        PlayHistoryActivity h = openHistory();
        assertEquals(10, list(h).getAdapter().getItemCount());
        assertEquals("抓取成功", text(row(h, 0), R.id.doll_status));
        // BOTTOM asks for the next page; the count must reach 14, not 24, so only rows not yet
        // shown are appended.
        pull(h, SwipyRefreshLayoutDirection.BOTTOM);
        until(() -> list(h).getAdapter().getItemCount() == 14, 5000);
        assertEquals("抓取成功  已兑换", text(row(h, 13), R.id.doll_status));
        // Row 9 was the last row of the first page; after the second page arrives it is expected
        // to keep its divider hidden while row 0 shows one.
        assertEquals(View.VISIBLE, row(h, 0).findViewById(R.id.item_line).getVisibility());
        assertEquals(View.INVISIBLE, row(h, 9).findViewById(R.id.item_line).getVisibility());
        // With rows present, the empty-state prompt must stay hidden.
        assertFalse(h.findViewById(R.id.go_to_catch_layout).isShown());
    }

    /**
     * Starts with only the four seeded rounds, then adds one and fires the list-refresh event to
     * check that rows reused after the reload redraw their dividers.
     */
    @Test
    public void reloadOnEventRedrawsDividersOfReusedRows() throws Exception {
        signedIn();
        PlayHistoryActivity h = openHistory();
        assertEquals(View.INVISIBLE, row(h, 0).findViewById(R.id.item_line).getVisibility());
        AppApi.Play p = play(2, 0, "", 0);
        // One second older than the newest seeded round, so after the reload the new round sorts
        // into row 1, which the doll_name check relies on.
        p.create_time = user.plays.get(0).create_time - 1;
        EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.REFREASHLIST));
        // Four seeded rounds plus the new one give five rows once the event has reloaded the list.
        until(() -> list(h).getAdapter().getItemCount() == 5, 5000);
        assertEquals(p.toy_name, text(row(h, 1), R.id.doll_name));
        assertEquals(View.VISIBLE, row(h, 0).findViewById(R.id.item_line).getVisibility());
    }

    /**
     * With no rounds the history shows its empty prompt; the link inside it is a ClickableSpan, so
     * the test invokes the span instead of clicking the view.
     */
    @Test
    public void emptyHistoryOffersTryItBackToTheMainScreen() throws Exception {
        signedIn();
        user.plays.clear();
        PlayHistoryActivity h = openHistory();
        TextView go = h.findViewById(R.id.go_to_catch);
        assertTrue(go.isShown());
        ((Spanned) go.getText()).getSpans(0, go.length(), ClickableSpan.class)[0].onClick(go);
        next(EmptyActivity.class);
        // Going back to the main screen must also close the history so it does not stay on the
        // back stack.
        assertTrue(h.isFinishing());
    }

    /**
     * Maps each at_last value to the screen a row opens: 5 opens the waiting screen, 3, 4, 6 and 7
     * open the success screen, and 0 and 1 open the failed-feedback screen.
     */
    @Test
    public void recordOpensItsDetailByAtLast() throws Exception {
        signedIn();
        user.plays.clear();
        int[] atLast = {5, 3, 4, 6, 7, 0, 1};
        // Ages 60, 61 and onward make the array's first round the newest, so row i holds
        // atLast[i]; rounds with at_last 3 or 4 are given outcome 1 and the rest outcome 2.
        for (int i = 0; i < atLast.length; i++) play(atLast[i] == 3 || atLast[i] == 4 ? 1 : 2, atLast[i], "", 60 + i);
        Class<?>[] opens = {FeedbackWaitingActivity.class, CatchSuccessResultActivity.class, CatchSuccessResultActivity.class,
                CatchSuccessResultActivity.class, CatchSuccessResultActivity.class, CatchFailedFeedbackActivity.class, CatchFailedFeedbackActivity.class};
        PlayHistoryActivity h = openHistory();
        for (int i = 0; i < opens.length; i++) {
            row(h, i).performClick();
            // Each click is checked through the next intent recorded by the shadow application, so
            // the screens opened by earlier clicks do not get in the way.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
        }
    }

    /**
     * The newer round (age 60) has a real video name and sits in row 0; the older one has the name
     * "default", which the app treats as having no video.
     */
    @Test
    public void replayPlaysTheRoundAndTitleFadesOnTap() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "v-round.mp4", 60);
        play(2, 0, "default", 120);
        PlayHistoryActivity h = openHistory();
        row(h, 0).findViewById(R.id.doll_play).performClick();
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        // The player's URI must end in "/" plus the round's video name, so the URI is built from
        // that field.
        assertTrue(shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoURIString().endsWith("/" + p.video));
        View title = player.findViewById(R.id.title_layout);
        // Each tap on the frame toggles the title bar: the first disables it and the second
        // enables it again.
        player.findViewById(R.id.frame_layout_click).performClick();
        assertFalse(title.isEnabled());
        player.findViewById(R.id.frame_layout_click).performClick();
        assertTrue(title.isEnabled());
        // Clears earlier toasts so the check below can only see the toast raised by the "default"
        // row.
        toastsSettle();
        row(h, 1).findViewById(R.id.doll_play).performClick();
        assertEquals("暂时无法播放视频", ShadowToast.getTextOfLatestToast());
        // A round without a playable video raises a toast and must not start the player.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * A won round (outcome 1, at_last 4) shows its status, name and time, copies its grab id on a
     * long press, links to the orders screen and rewards a share.
     */
    @Test
    public void wonRecordShowsCopiesGoesToOrdersAndShares() throws Exception {
        signedIn();
        AppApi.Play p = play(1, 4, "", 60);
        CatchSuccessResultActivity won = openRecord(CatchSuccessResultActivity.class);
        assertEquals("抓取成功", text(won, R.id.doll_status));
        assertEquals(p.toy_name, text(won, R.id.doll_name));
        // create_time is in seconds, so it is multiplied by 1000 for the formatter, which uses the
        // JVM's default time zone just as the screen is expected to.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(p.create_time * 1000L), text(won, R.id.doll_time));
        won.findViewById(R.id.order_num).performLongClick();
        // The long press must put exactly the grab id on the clipboard, not the whole label.
        assertEquals(p.grab_id, ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertEquals("已兑换 查看订单", text(won, R.id.send_gift));
        won.findViewById(R.id.send_gift).performClick();
        next(DollOrderActivity.class);
        // Captured before sharing; the share must add five diamonds to the server's user record,
        // which until() polls.
        int diamonds = user.brilliant;
        won.findViewById(R.id.title_right_text).performClick();
        won.findViewById(R.id.share_wechat_moments).performClick();
        until(() -> user.brilliant == diamonds + 5, 5000);
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The share text ends with the round's log id as the value of the "ca" query parameter.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("&ca=" + p.log_id));
    }

    /**
     * Outcome 2 with at_last 6 still opens the success-layout screen but shows the failed status,
     * and its button leads to the gift box.
     */
    @Test
    public void wonAppealSendsToTheGiftBox() throws Exception {
        signedIn();
        play(2, 6, "", 60);
        CatchSuccessResultActivity won = openRecord(CatchSuccessResultActivity.class);
        assertEquals("抓取失败", text(won, R.id.doll_status));
        assertEquals("抓取失败 已处理", text(won, R.id.send_gift));
        won.findViewById(R.id.send_gift).performClick();
        next(GiftBoxActivity.class);
    }

    /**
     * A diamond appeal: the failed-feedback screen lists four reasons, and picking one sends the
     * appeal, moves the round to at_last 5 and closes the screen.
     */
    @Test
    public void diamondAppealSendsTheReasonAndHistoryShowsIt() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "", 60);
        PlayHistoryActivity h = openHistory();
        row(h, 0).performClick();
        CatchFailedFeedbackActivity missed = next(CatchFailedFeedbackActivity.class);
        assertEquals("抓取失败", text(missed, R.id.doll_status));
        assertEquals(p.grab_id, text(missed, R.id.order_num));
        missed.findViewById(R.id.return_diamond).performClick();
        assertEquals(Arrays.asList("画面黑屏或定格", "操作按键失灵", "爪子卡住动不了", "其他情况"), reasons(missed));
        row(missed, 1).performClick();
        until(() -> "申诉成功，我们将尽快为您处理".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // 5 is the at_last value that the history shows as pending and that opens the waiting
        // screen.
        assertEquals(5, p.at_last);
        assertTrue(missed.isFinishing());
        until(() -> list(h).getAdapter().getItemCount() > 0, 5000); // event 4 cleared it; it reloads
        assertEquals("抓取失败  申诉中", text(row(h, 0), R.id.doll_status));
    }

    /**
     * The fourth diamond reason opens the free-text form, which refuses an empty reason and, once
     * text is sent, closes both itself and the feedback screen.
     */
    @Test
    public void otherReasonSendsTheTypedAppealAndRefusesEmpty() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "", 60);
        CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
        missed.findViewById(R.id.return_diamond).performClick();
        row(missed, 3).performClick();
        OtherReasonActivity other = next(OtherReasonActivity.class);
        assertEquals("提交", text(other, R.id.title_right_text));
        other.findViewById(R.id.title_right_text).performClick();
        assertEquals("申诉原因不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) other.findViewById(R.id.reason)).setText("夹子没有下去");
        // Clears the empty-reason toast so only the success toast can satisfy the wait below.
        toastsSettle();
        other.findViewById(R.id.title_right_text).performClick();
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(5, p.at_last);
        assertTrue(other.isFinishing());
        assertTrue(missed.isFinishing());
        // Read through reflection because category is not public; the typed diamond appeal is
        // stored as "1".
        assertEquals("1", feedbackCategory(p));
    }

    /**
     * A doll appeal needs the round's video: a 2048-byte mp4 named after the log id is uploaded,
     * the server stores a name starting with "file-", the local file is deleted and the two doll
     * reasons appear.
     */
    @Test
    public void dollAppealUploadsTheRoundsVideoFile() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "", 60);
        File mp4 = video(p, ".mp4", 2048);
        CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
        missed.findViewById(R.id.return_doll).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("此次申诉需要上传视频"));
        button(DialogInterface.BUTTON_POSITIVE);
        // item_layout holds the reason list; it appears only after the upload has finished, so the
        // wait allows 10 s.
        until(() -> missed.findViewById(R.id.item_layout).isShown(), 10000);
        assertTrue(p.video.startsWith("file-"));
        assertFalse(mp4.exists());
        assertEquals(Arrays.asList("抓取成功系统判定失败", "其他情况"), reasons(missed));
        row(missed, 0).performClick();
        until(() -> p.at_last == 5, 5000);
        // The doll appeal is stored with category "2", unlike the typed diamond appeal above.
        assertEquals("2", feedbackCategory(p));
    }

    /**
     * A file ending in ".error" in place of the video makes the appeal record "default" as the
     * round's video and delete the marker, so the round then counts as having no video to play.
     */
    @Test
    public void dollAppealReportsAnErrorMarkerAndThenHasNoVideo() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "", 60);
        File marker = video(p, ".error", 10);
        CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
        missed.findViewById(R.id.return_doll).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        until(() -> missed.findViewById(R.id.item_layout).isShown(), 10000);
        assertEquals("default", p.video);
        assertFalse(marker.exists());
        toastsSettle();
        missed.findViewById(R.id.doll_play).performClick();
        assertEquals("暂时无法播放视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Holds the server lock while the uploader's tick picks this round's file, so the appeal finds
     * its upload already running and waits on it with a progress dialog instead of starting
     * another.
     */
    @Test
    public void dollAppealFollowsTheUploadUnderWay() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "", 60);
        File mp4 = video(p, ".mp4", 4096);
        CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
        synchronized (server.app) { // the stand-in answers the upload only after this block
            // One tick of the uploader's timer, which starts uploading the only file in the
            // folder.
            later(1000);
            until(() -> p.log_id.equals(UploadVideoService.getCurrentFileName()), 5000);
            missed.findViewById(R.id.return_doll).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        }
        // The toast, the closed dialog and the visible reason list show that the appeal finished
        // on the upload it joined.
        until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(missed.findViewById(R.id.item_layout).isShown());
        assertTrue(p.video.startsWith("file-"));
        until(() -> !mp4.exists(), 5000);
    }

    /**
     * With no file for the round the appeal stops at a "not found" dialog and never shows the
     * reason list.
     */
    @Test
    public void dollAppealWithoutVideoSaysNotFound() throws Exception {
        signedIn();
        play(2, 0, "", 60);
        CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
        missed.findViewById(R.id.return_doll).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        settle(200);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("未找到视频!"));
        assertFalse(missed.findViewById(R.id.item_layout).isShown());
    }

    /**
     * Both rounds start pending (at_last 5); the older one is moved to 7 after the history has
     * loaded, so seeing "handled" proves the waiting screen asks the server again rather than
     * using the list's copy.
     */
    @Test
    public void appealStatusShowsPendingOrHandled() throws Exception {
        signedIn();
        user.plays.clear();
        // Age 60 puts this round in row 0, and age 120 puts the next one in row 1.
        AppApi.Play pending = play(2, 5, "", 60);
        AppApi.Play handled = play(2, 5, "", 120);
        PlayHistoryActivity h = openHistory();
        handled.at_last = 7;
        row(h, 0).performClick();
        FeedbackWaitingActivity first = next(FeedbackWaitingActivity.class);
        // The title is filled in only after the status request returns, so both screens are
        // polled.
        until(() -> "申诉中".equals(text(first, R.id.title)), 5000);
        assertEquals("客服正在处理您的申诉,请耐心等待", text(first, R.id.feedback_result));
        assertEquals("抓取失败  申诉中", text(first, R.id.doll_status));
        row(h, 1).performClick();
        FeedbackWaitingActivity second = next(FeedbackWaitingActivity.class);
        until(() -> "已处理".equals(text(second, R.id.title)), 5000);
        assertEquals("申诉未通过", text(second, R.id.feedback_result));
        assertEquals(pending.grab_id, text(first, R.id.order_num));
    }

    /**
     * Three rounds with files: a 3000-byte mp4 gets uploaded, a 5-byte ".error" marker is reported
     * as "default", and a 100-byte mp4 is deleted without any upload, leaving the video empty.
     */
    @Test
    public void backgroundUploadSendsReportsAndDrops() throws Exception {
        signedIn();
        AppApi.Play round = play(2, 0, "", 60), marked = play(2, 0, "", 120), tiny = play(2, 0, "", 180);
        File[] files = {video(round, ".mp4", 3000), video(marked, ".error", 5), video(tiny, ".mp4", 100)};
        // Up to ten ticks, each followed by a fixed 300 ms wait (the condition is never true),
        // ending early once every file is gone.
        for (int i = 0; i < 10 && Arrays.stream(files).anyMatch(File::exists); i++) {
            later(1000);
            until(() -> false, 300);
        }
        assertFalse(Arrays.stream(files).anyMatch(File::exists));
        assertTrue(round.video.startsWith("file-"));
        assertEquals("default", marked.video);
        assertEquals("", tiny.video);
        // The round with the uploaded video is the newest, so row 0 must now play it.
        PlayHistoryActivity h = openHistory();
        row(h, 0).findViewById(R.id.doll_play).performClick();
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        assertTrue(shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoURIString().endsWith("/" + round.video));
    }

    /**
     * A stale token makes the upload fail; the round's mp4 must survive and its video stay empty,
     * the marker still gets reported, and the timer must keep running even with entries it cannot
     * delete.
     */
    @Test
    public void aRefusedUploadKeepsItsVideoAndTheUploaderSkipsWhatItCannotDelete() throws Exception {
        signedIn();
        // The upload token is set after sign-in, so the test waits for it before rewriting it.
        until(() -> !TextUtil.isEmpty(Contact.getQiniuToken()), 5000);
        // Swaps the user token segment inside the upload token for "stale", so the server rejects
        // the upload.
        Contact.setQiniuToken(Contact.getQiniuToken().replace(":" + user.token + ":", ":stale:"));
        AppApi.Play tiny = play(2, 0, "", 180), marked = play(2, 0, "", 120), p = play(2, 0, "", 60);
        // Folders in place of the video files of two older rounds; the uploader meets entries it
        // cannot delete.
        File[] stuck = {undeletable(tiny, ".mp4"), undeletable(marked, ".error")};
        try {
            CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
            // Written only after the record screen is open, so the failed upload comes from the
            // appeal and not from an earlier tick.
            File mp4 = video(p, ".mp4", 2048);
            toastsSettle();
            missed.findViewById(R.id.return_doll).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
            assertTrue(until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Six more ticks give the uploader time to retry or drop the file; the asserts below
            // require that it does neither.
            for (int i = 0; i < 6; i++) {
                later(1000);
                settle(300);
            }
            assertEquals("", p.video);
            assertTrue(mp4.exists());
            assertEquals("default", marked.video);
            assertTrue("the uploader goes on", ((NumberDownTimer) ReflectionHelpers.getStaticField(UploadVideoService.class, "numberDownTimer")).isRuning());
        } finally {
            // The lock file has to go first, since a folder is deleted only when empty.
            for (File dir : stuck) {
                new File(dir, "lock").delete();
                dir.delete();
            }
        }
    }

    /**
     * General feedback reached from settings and then the about screen sends the text and the
     * contact number as one report.
     */
    @Test
    public void feedbackFromAboutUsSendsTextAndContact() throws Exception {
        signedIn();
        userPanel();
        main.findViewById(R.id.setting).performClick();
        SettingSysActivity settings = next(SettingSysActivity.class);
        settings.findViewById(R.id.click_rela_aboutus).performClick();
        AboutUsActivity about = next(AboutUsActivity.class);
        about.findViewById(R.id.click_rela_feedback).performClick();
        FeedbackActivity feedback = next(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("画面有点卡");
        ((EditText) feedback.findViewById(R.id.edit_phone)).setText("13800000000");
        feedback.findViewById(R.id.title_right_text).performClick();
        until(feedback::isFinishing, 5000);
        assertEquals(feedback.getString(R.string.toast_confirm_success), ShadowToast.getTextOfLatestToast());
        // The server stores the text under "content" and the contact number under "user_info".
        assertTrue(server.app.reports.stream().anyMatch(r -> "画面有点卡".equals(r.get("content")) && "13800000000".equals(r.get("user_info"))));
    }

    /**
     * The same free-text screen used for a gift remark shows a confirm button that hides on a
     * network state of 997, returns on 1, and passes the typed text back as the activity result.
     */
    @Test
    public void remarkHandsItsTextBackAndKeepsConfirmWhenTheNetworkReturns() throws Exception {
        signedIn();
        main.findViewById(R.id.gift_box).performClick();
        GiftBoxActivity box = next(GiftBoxActivity.class);
        until(() -> list(box).getAdapter().getItemCount() > 0, 5000);
        // Selecting a gift first enables the send button that opens the send screen.
        box.findViewById(R.id.gift_box_select_layout).performClick();
        box.findViewById(R.id.gift_box_send).performClick();
        SendGiftActivity send = next(SendGiftActivity.class);
        send.findViewById(R.id.remark_layout).performClick();
        OtherReasonActivity remark = next(OtherReasonActivity.class);
        assertEquals("确定", text(remark, R.id.title_right_text));
        ((BaseApp) app()).onNetStateChange(997);
        assertFalse(remark.findViewById(R.id.title_right_text).isShown());
        ((BaseApp) app()).onNetStateChange(1);
        assertEquals("确定", text(remark, R.id.title_right_text));
        ((EditText) remark.findViewById(R.id.reason)).setText("请用纸箱");
        remark.findViewById(R.id.title_right_text).performClick();
        assertTrue(remark.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the remark's
        // result is handed to the send screen explicitly.
        shadowOf(send).receiveResult(remark.getIntent(), shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("请用纸箱", text(send, R.id.remark));
    }

    /**
     * The repair form in a game room: empty text is refused and typed text is sent as a report for
     * machine D1001.
     */
    @Test
    public void repairReasonSendsTheTypedFault() throws Exception {
        signedIn();
        GameActivity room = enterRoom();
        // Sent as a real down and up touch pair rather than performClick, so listeners that react
        // to touches run.
        tap(room.findViewById(R.id.machine_fix));
        room.findViewById(R.id.reason_4).performClick();
        OtherReasonActivity fix = next(OtherReasonActivity.class);
        fix.findViewById(R.id.title_right_text).performClick();
        assertEquals("申诉原因不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) fix.findViewById(R.id.reason)).setText("摄像头歪了");
        toastsSettle();
        fix.findViewById(R.id.title_right_text).performClick();
        until(fix::isFinishing, 5000);
        assertEquals("申诉成功，我们将尽快为您处理", ShadowToast.getTextOfLatestToast());
        assertTrue(server.app.reports.stream().anyMatch(r -> "D1001".equals(r.get("device_id")) && "摄像头歪了".equals(r.get("content"))));
    }

    /**
     * Puts another user on machine D1001 so the room shows their avatar; reporting them in free
     * text refuses an empty entry, then records the report with its type.
     */
    @Test
    public void reportInFreeTextRefusesEmpty() throws Exception {
        signedIn();
        AppApi.User other = new AppApi.User();
        other.userid = "29001";
        other.nickname = "小红";
        // Under the server lock because server threads read users and devices.
        synchronized (server.app) {
            server.app.users.put(other.userid, other);
            server.app.devices.get("D1001").player = other.userid;
        }
        try {
            GameActivity room = enterRoom();
            until(() -> room.findViewById(R.id.user_head).isShown(), 5000);
            room.findViewById(R.id.user_head).performClick();
            OtherUserInfoActivity info = next(OtherUserInfoActivity.class);
            info.findViewById(R.id.title_right_text).performClick();
            // Lets the report list lay out before a row is looked up by position.
            later(20);
            ((RecyclerView) info.findViewById(R.id.rv)).findViewHolderForAdapterPosition(5).itemView.performClick();
            OtherReportReasonActivity report = next(OtherReportReasonActivity.class);
            report.findViewById(R.id.title_right_text).performClick();
            assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
            ((EditText) report.findViewById(R.id.reason)).setText("骂人");
            toastsSettle();
            report.findViewById(R.id.title_right_text).performClick();
            until(report::isFinishing, 5000);
            assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
            // The report stores the reported user, type "6" and the typed text as its type name.
            assertTrue(server.app.reports.stream().anyMatch(r -> other.userid.equals(r.get("report_id")) && "6".equals(r.get("type_id")) && "骂人".equals(r.get("type_name"))));
        } finally {
            // Frees the machine again so later tests see it without another player.
            server.app.devices.get("D1001").player = null;
        }
    }

    /**
     * With the server refusing video records, both a marker and a real mp4 must still close the
     * progress dialog, and the round's video stays empty.
     */
    @Test
    public void aRefusedVideoRecordClosesTheUploadDialog() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "", 60);
        CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
        server.app.failing.add("add_game_video");
        for (String suffix : new String[]{".error", ".mp4"}) {
            File f = video(p, suffix, 2048);
            missed.findViewById(R.id.return_doll).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            // The suffix is the message, so a failure names the case that hung.
            assertTrue(suffix, until(() -> !progress.isShowing(), 5000));
            // delete() must succeed, which also shows the failed appeal left the file in place.
            assertTrue(f.delete());
        }
        assertEquals("", p.video);
    }

    /**
     * A ".error" entry that cannot be deleted must not keep the dialog open; the round is still
     * reported as "default".
     */
    @Test
    public void aMarkerThatCannotBeDeletedStillClosesTheUploadDialog() throws Exception {
        signedIn();
        AppApi.Play p = play(2, 0, "", 60);
        File stuck = undeletable(p, ".error");
        try {
            CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
            missed.findViewById(R.id.return_doll).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(until(() -> !progress.isShowing(), 5000));
            assertEquals("default", p.video);
        } finally {
            new File(stuck, "lock").delete();
            stuck.delete();
        }
    }

    /**
     * Once another round's file has been uploaded by a tick, this round's own later upload must be
     * the one the appeal waits for.
     */
    @Test
    public void anotherRecordsUploadLeavesThisAppealToItsOwn() throws Exception {
        signedIn();
        // p is newer (age 60), so openRecord opens p, not other.
        AppApi.Play other = play(2, 0, "", 120), p = play(2, 0, "", 60);
        File first = video(other, ".mp4", 2048);
        CatchFailedFeedbackActivity missed = openRecord(CatchFailedFeedbackActivity.class);
        later(1000);
        assertTrue(until(() -> !first.exists(), 5000));
        File mp4 = video(p, ".mp4", 4096);
        Dialog progress;
        // Holds the lock so the server's answer waits while the appeal joins the upload already
        // running.
        synchronized (server.app) { // this record's upload is under way until the block ends
            later(1000);
            until(() -> p.log_id.equals(UploadVideoService.getCurrentFileName()), 5000);
            missed.findViewById(R.id.return_doll).performClick();
            button(DialogInterface.BUTTON_POSITIVE);
            progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        }
        // The dialog closing alone is not enough; the round's own file must be gone too.
        assertTrue(until(() -> !progress.isShowing() && !mp4.exists(), 10000));
        assertTrue(p.video.startsWith("file-"));
    }

    /**
     * Two top pulls before the first answer, with a scroll in between, must leave the list holding
     * one page of ten rows, not twenty.
     */
    @Test
    public void theListScrollsAndListsOnceWhilePullsFromTheTopWait() throws Exception {
        signedIn();
        for (int i = 0; i < 10; i++) play(1, 0, "", 60 + i);
        PlayHistoryActivity h = openHistory();
        pull(h, SwipyRefreshLayoutDirection.TOP);
        list(h).scrollBy(0, list(h).getHeight());
        pull(h, SwipyRefreshLayoutDirection.TOP); // again, before the answer
        assertTrue(until(() -> list(h).getAdapter().getItemCount() == 10, 5000));
        // A later second answer would show up after the wait, so the count is checked again after
        // 300 ms.
        settle(300);
        assertEquals(10, list(h).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen's quick start: the room of its machine. */
    private GameActivity enterRoom() {
        // Lets the main screen's rooms finish loading before the label is searched for.
        later(20);
        // Returns null if the label is absent, and the loop below would then throw.
        View tile = find(main.getWindow().getDecorView(), "快速开始");
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();
        GameActivity room = next(GameActivity.class);
        // Gives the room time to load its machine and player info before the test uses it.
        settle(500);
        shot(room, "room");
        return room;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * also matches styled text; null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View v) {
        // Down time, event time and x/y are all 0; only the action differs between the two events.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle(50);
    }


    /**
     * Signs in, keeps the main screen and fetches the server's record of the stored user id.
     */
    private void signedIn() throws Exception {
        main = signIn();
        user = server.app.user(SharedPreferenceUtil.getInstance().getUserId());
        // Drops sign-in toasts so later toast checks see only what the test caused.
        toastsSettle();
    }

    /** A past round of this user, ageSeconds old. */
    private AppApi.Play play(int outcome, int atLast, String video, long ageSeconds) {
        // Every id is built from the same counter value, so log id "L9n", grab id "G9n" and name
        // "娃娃n" share one n.
        AppApi.Play p = new AppApi.Play();
        p.log_id = "L9" + (++ids);
        p.grab_id = "G9" + ids;
        p.toy_name = "娃娃" + ids;
        p.front_cover = "";
        p.outcome = outcome;
        p.at_last = atLast;
        p.video = video;
        // Seconds since the epoch minus the age; the history lists newest first, so a round with
        // age 60 comes above one with age 120.
        p.create_time = System.currentTimeMillis() / 1000 - ageSeconds;
        // The plays list is shared with server threads, so it is changed under the server lock.
        synchronized (server.app) {
            user.plays.add(p);
        }
        return p;
    }

    /**
     * Writes size bytes named after the round's log id plus the suffix, which is how rounds and
     * files are matched; for example play #5 with ".mp4" and 2048 gives L95.mp4 of 2048 bytes.
     */
    private static File video(AppApi.Play p, String suffix, int size) throws Exception {
        File f = new File(Contact.getVideoDir(), p.log_id + suffix);
        try (FileOutputStream out = new FileOutputStream(f)) {
            byte[] bytes = new byte[size];
            Arrays.fill(bytes, (byte) 'v');
            out.write(bytes);
        }
        return f;
    }

    /** A folder under a round's video name, with a file in it: nothing can delete it. */
    private static File undeletable(AppApi.Play p, String suffix) throws Exception {
        File dir = new File(Contact.getVideoDir(), p.log_id + suffix);
        // Both steps must work, or the test would not exercise an entry that resists deletion.
        assertTrue(dir.mkdir() && new File(dir, "lock").createNewFile());
        return dir;
    }

    /**
     * Opens the user panel and waits until its body is shown, since its entries are used right
     * after.
     */
    private void userPanel() {
        main.findViewById(R.id.user_info).performClick();
        until(() -> main.findViewById(R.id.userinfo_layout_body).isShown(), 5000);
    }

    private PlayHistoryActivity openHistory() {
        userPanel();
        main.findViewById(R.id.userinfo_play_history).performClick();
        PlayHistoryActivity h = next(PlayHistoryActivity.class);
        // Waits for either rows or the empty prompt, so it also works when the user has no rounds.
        until(() -> list(h).getAdapter().getItemCount() > 0 || h.findViewById(R.id.go_to_catch_layout).isShown(), 5000);
        shot(h, "play_history");
        return h;
    }

    /** The newest record's detail, opened from the history. */
    private <T extends Activity> T openRecord(Class<T> type) {
        row(openHistory(), 0).performClick();
        return next(type);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycleView);
    }

    /** A row of the screen's list, laid out (40 ms a call, far below the uploader's 1 s tick). */
    private static View row(Activity a, int position) {
        // Up to 50 tries, each scrolling to the row and letting layout run; 50 × 40 ms allows
        // about 2 s.
        RecyclerView list = list(a);
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 50 && holder == null; i++) {
            later(20);
            list.scrollToPosition(position);
            later(20);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        // Throws a NullPointerException if the row never gets laid out.
        return holder.itemView;
    }

    /** The end of a pull: the layout hands its direction to the listener. */
    private static void pull(Activity a, SwipyRefreshLayoutDirection direction) throws Exception {
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipyRefreshLayout))).onRefresh(direction);
    }

    /**
     * Each row of the list must itself be a TextView, which holds for the reason lists.
     */
    private static java.util.List<String> reasons(Activity a) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) texts.add(((TextView) row(a, i)).getText().toString());
        return texts;
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if it is
     * absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window so views outside the content view are found too.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The latest dialog must be a support AlertDialog; the short wait lets the click's handler
     * run.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle(50);
    }

    /**
     * Joins every text in the dialog with '|' so tests can check for a phrase with contains.
     */
    private static String texts(Dialog dialog) {
        StringBuilder b = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collectTexts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), b);
    }

    /**
     * category is a private field of Play, read by reflection to see what kind of appeal the
     * server stored.
     */
    private String feedbackCategory(AppApi.Play p) throws Exception {
        Field category = AppApi.Play.class.getDeclaredField("category");
        category.setAccessible(true);
        return (String) category.get(p);
    }
}

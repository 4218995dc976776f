/*
 * Robolectric tests that drive the settings, personal profile, nickname, invitation, another
 * player's profile, notice list, push and web screens against the in-process test server
 * `server.app`. They assert on views, toasts, started intents, stored preferences and the server's
 * user records. Navigation helpers work in a fixed order. `signIn` sets `main`; `userPanel` opens
 * the user panel; `settingsController` opens the settings. Started activities are picked up with
 * `next` or `started` before the test moves on. Server data is changed inside `synchronized
 * (server.app)` blocks so the app never sees a half-built state.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.*;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.OggMusicUtil;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.ToastUtil;
import com.xy.xyyou.lib.XYLoginCenter;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The unchecked warnings come from casting `getField` results to generic `Map` and
 * `List<JSONObject>` types.
 */
@SuppressWarnings("unchecked")
public class SettingsTest extends AppTest {
    /**
     * The main screen returned by `signIn`. `settingsController` and `seatedPlayersProfile` click
     * through it, so a test must assign it before calling them.
     */
    private EmptyActivity main;

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsShowProfileCacheAndSwitches() throws Exception {
        // Signs in, opens the user panel and then the settings, and returns the resumed settings
        // screen.
        SettingSysActivity settings = settings();
        shot(settings, "settings");
        assertEquals(user().nickname, text(settings, R.id.tv_nickname));
        // The cache size is a number with an optional unit letter before B, such as "1.5MB" or
        // "0.0B".
        assertTrue(text(settings, R.id.tv_cache).matches("[0-9.]+[KMG]?B"));
        Switch music = settings.findViewById(R.id.switch_back_music), sound = settings.findViewById(R.id.switch_back_sound),
                push = settings.findViewById(R.id.switch_notification);
        // All three switches start on for a fresh sign-in.
        assertTrue(music.isChecked() && sound.isChecked() && push.isChecked());
        music.performClick();
        sound.performClick();
        push.performClick();
        // Lets the click handlers finish before the stored flags are read.
        settle(100);
        assertFalse(SharedPreferenceUtil.getInstance().getGameBgm());
        assertFalse(SharedPreferenceUtil.getInstance().getButtonBgm());
        assertFalse(SharedPreferenceUtil.getInstance().getNotification());
        // Turning the notification switch off also disables the push agent, read here through its
        // private `enabled` field.
        assertFalse((Boolean) getField(PushAgent.getInstance(app()), "enabled"));
        // A second click turns push back on, showing the switch works in both directions.
        push.performClick();
        settle(100);
        assertTrue((Boolean) getField(PushAgent.getInstance(app()), "enabled"));

        // Waits for the toast gate so the success toast below is not dropped behind an earlier
        // one.
        gateOpen();
        settings.findViewById(R.id.click_rela_clear).performClick();
        // Clearing the cache goes through a confirm dialog.
        confirm();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // After clearing, the label shows the zero form that the pattern above also accepts.
        assertEquals("0.0B", text(settings, R.id.tv_cache));

        // `rows` and `screens` are parallel arrays: the row at index i must open the screen at
        // index i, so both arrays change together.
        int[] rows = {R.id.click_rela_invitation, R.id.click_rela_aboutus, R.id.click_rela_doll_form, R.id.click_rela_address,
                R.id.click_rela_giftCode, R.id.click_rela_recharge};
        String[] screens = {"InvitationActivity", "AboutUsActivity", "DollOrderActivity", "AddressActivity", "GiftCodeActivity", "RechargeHistoryActivity"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // Each click must start exactly one activity. Otherwise the next assertion reads the
            // wrong intent or fails on a null.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals("com.xy.caryzcatch.ui." + screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void logoutClearsBothLoginsAndClosesEveryScreen() throws Exception {
        SettingSysActivity settings = settings();
        // The settings screen is only reached signed in, so the login centre reports a login
        // before logout.
        assertTrue(XYLoginCenter.INSTANCE.isLogined());
        gateOpen();
        settings.findViewById(R.id.logout).performClick();
        confirm();
        assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
        // Logout finishes the settings and the main screen, not only the top one.
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertFalse(XYLoginCenter.INSTANCE.isLogined());
        // The stored user id becomes the empty string, not null.
        assertEquals("", SharedPreferenceUtil.getInstance().getUserId());
        // The login screen is the next activity started.
        next(LoginActivity.class);
    }

    // ------------------------------------------------------------------ personal settings, nickname

    @Test
    public void personalSettingsChangeAvatarGenderAndRegion() throws Exception {
        SettingSysActivity settings = settings();
        settings.findViewById(R.id.click_rela_avatar).performClick();
        SettingPersonalActivity personal = next(SettingPersonalActivity.class);

        personal.findViewById(R.id.click_rela_gender).performClick();
        // Selects the second row of the single gender wheel.
        pick(1);
        assertEquals("女", text(personal, R.id.tv_gender));
        // The server stores female as sex "2", and the same value is kept in the local
        // preferences.
        assertTrue(until(() -> "2".equals(user().sex), 5000));
        assertEquals("2", SharedPreferenceUtil.getInstance().getSex());

        // The click is repeated inside `until` so the test goes on only once a click has actually
        // produced a showing picker dialog.
        assertTrue(until(() -> {
            personal.findViewById(R.id.click_rela_place).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 10000));
        // Sets the province, city and area wheels to rows 1, 0 and 1, then confirms.
        pick(1, 0, 1);
        // The label joins the three names with '-', so splitting gives province, city and area in
        // that order.
        String[] place = text(personal, R.id.tv_place).split("-");
        assertEquals(3, place.length);
        assertTrue(until(() -> place[2].equals(user().area), 5000));
        assertEquals(place[0], user().province);
        assertEquals(place[1], SharedPreferenceUtil.getInstance().getCity());

        // The album picks an image, the device crops it, and the crop goes up to Qiniu.
        personal.findViewById(R.id.click_rela_avatar).performClick();
        // The avatar click starts a GET_CONTENT intent for the album.
        Intent album = started();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // A 64×64 solid red PNG stands for the user's picture, so the shown avatar can later be
        // recognised by its centre colour.
        File picked = new File(app().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric does not return results by itself, so the album's answer is fed back by
        // hand.
        shadowOf(personal).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is asked to crop exactly the file the album returned.
        assertEquals(picked.getPath(), ((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop screen never runs here, so the picked image is copied to the crop's output path
        // to act as its result.
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The upload is done once the stored image key is the server's "file-" name. That key must
        // also be on the server record and be followed by the success toast.
        assertTrue(until(() -> SharedPreferenceUtil.getInstance().getImg().startsWith("file-"), 10000));
        assertEquals(SharedPreferenceUtil.getInstance().getImg(), user().img);
        assertEquals(app().getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
        View avatar = personal.findViewById(R.id.img_avatar);
        // Each poll lets the main looper run for 20 ms so the image load can finish, then samples
        // the avatar's centre pixel.
        assertTrue("the uploaded avatar shows", until(() -> {
            later(20);
            return centreColour(avatar) == Color.RED;
        }, 10000));
    }

    @Test
    public void nicknameIsChangedStoredAndShownInTheSettings() throws Exception {
        // The controller is kept, not just the activity, so the settings screen can be paused and
        // resumed later.
        ActivityController<SettingSysActivity> settings = settingsController();
        settings.get().findViewById(R.id.click_rela_avatar).performClick();
        SettingPersonalActivity personal = next(SettingPersonalActivity.class);
        personal.findViewById(R.id.click_rela_nickname).performClick();
        NicknameActivity nickname = next(NicknameActivity.class);
        ((EditText) nickname.findViewById(R.id.edit_nickname)).setText("抓抓小能手");
        nickname.findViewById(R.id.title_right_text).performClick();
        // Saving a non-empty nickname finishes the nickname screen with RESULT_OK after the server
        // has accepted it.
        assertTrue(until(nickname::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        assertEquals("抓抓小能手", user().nickname);
        // Delivers the nickname screen's result to the personal screen, which then shows the new
        // name.
        shadowOf(personal).receiveResult(nickname.getIntent(), Activity.RESULT_OK, null);
        assertEquals("抓抓小能手", text(personal, R.id.tv_nickname));
        // Going through pause and resume makes the settings screen show the new nickname on
        // returning.
        settings.pause().resume();
        assertEquals("抓抓小能手", text(settings.get(), R.id.tv_nickname));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        SettingSysActivity settings = settings();
        String before = user().nickname;
        settings.findViewById(R.id.click_rela_avatar).performClick();
        next(SettingPersonalActivity.class).findViewById(R.id.click_rela_nickname).performClick();
        NicknameActivity nickname = next(NicknameActivity.class);
        // Saves with the edit field left empty.
        nickname.findViewById(R.id.title_right_text).performClick();
        settle(300);
        // An empty nickname gives a toast, the screen stays open and the server's nickname is
        // unchanged.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        assertEquals(before, user().nickname);
    }

    @Test
    public void effectsFollowTheButtonSoundSwitch() throws Exception {
        // Gives every data source empty media info so the shadow media players can be prepared and
        // started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SettingSysActivity settings = settings();
        OggMusicUtil sounds = OggMusicUtil.getInstance();
        sounds.moveAction();
        // With the button sound switch still on, the move effect plays.
        assertTrue(((MediaPlayer) getField(sounds, "mediaPlayerMove")).isPlaying());
        // Turning the button sound off must stop the claw, success and chest effects from
        // starting.
        settings.findViewById(R.id.switch_back_sound).performClick();
        sounds.catchAction();
        sounds.catchSuccess();
        sounds.drawChest();
        for (String effect : new String[]{"mediaPlayerClaw", "mediaPlayerSuccess", "mediaPlayerDraw"}) {
            assertFalse(effect, ((MediaPlayer) getField(sounds, effect)).isPlaying());
        }
    }

    @Test
    public void quittingReleasesTheSounds() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signIn();
        // The background music player is read before quitting because it is released by the quit.
        MediaPlayer bgm = (MediaPlayer) getField(OggMusicUtil.getInstance(), "mediaPlayerBGM");
        quitApp();
        // END is the shadow state after `release()`, so quitting released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
    }

    // ------------------------------------------------------------------ about us, web pages

    @Test
    public void aboutUsShowsTheVersionAndOpensHelpTermsAndFeedback() throws Exception {
        SettingSysActivity settings = settings();
        settings.findViewById(R.id.click_rela_aboutus).performClick();
        AboutUsActivity about = next(AboutUsActivity.class);
        shot(about, "about");
        assertEquals("V2.2.0", text(about, R.id.tv_version));
        about.findViewById(R.id.click_rela_feedback).performClick();
        // Feedback is checked through the started intent only; the feedback screen is not built.
        assertEquals(FeedbackActivity.class.getName(), started().getComponent().getClassName());
        TextView terms = about.findViewById(R.id.tvServer);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        WebActivity page = next(WebActivity.class);
        assertEquals("协议和条款", text(page, R.id.title));
        // The terms page gets its address in the `url` extra, and that address names the user
        // agreement.
        assertTrue(page.getIntent().getStringExtra("url").contains("user_agreement"));
        about.findViewById(R.id.click_rela_help).performClick();
        WebActivity help = next(WebActivity.class);
        assertEquals("帮助", text(help, R.id.title));
    }

    @Test
    public void webPageGetsTheUserAndGoesBackThroughItsHistory() throws Exception {
        SettingSysActivity settings = settings();
        settings.findViewById(R.id.click_rela_aboutus).performClick();
        next(AboutUsActivity.class).findViewById(R.id.click_rela_help).performClick();
        WebActivity page = next(WebActivity.class);
        BridgeWebView web = page.findViewById(R.id.webView);
        String url = page.getIntent().getStringExtra("url");
        // The web view loads exactly the address passed in the intent.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page can call `postUserInfoTojs` because the bridge registered a handler under that
        // name.
        assertTrue(((Map<?, ?>) getField(web, "messageHandlers")).containsKey("postUserInfoTojs"));
        // The bridge holds the call until the page has loaded.
        JSONObject call = ((List<JSONObject>) getField(web, "startupMessages")).get(0);
        assertEquals("postUserInfoTojs", call.getString("handlerName"));
        // The call's data is itself a JSON string, holding the stored user id and token.
        JSONObject data = new JSONObject(call.getString("data"));
        assertEquals(SharedPreferenceUtil.getInstance().getUserId(), data.getString("userId"));
        assertEquals(SharedPreferenceUtil.getInstance().getToken(), data.getString("token"));

        // Chrome client callbacks are fired by hand. The progress bar must follow the progress and
        // the title bar the page title.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "常见问题");
        settle(100);
        assertEquals(40, ((ProgressBar) page.findViewById(R.id.loadProgress)).getProgress());
        assertEquals("常见问题", text(page, R.id.title));

        // The page was shown, then a link in it followed.
        shadowOf(web).pushEntryToHistory(url);
        // The second entry stands for a link followed inside the page. The first back press
        // returns to the page's own address and leaves the screen open; the next press closes it.
        shadowOf(web).pushEntryToHistory(url + "#q1");
        page.findViewById(R.id.back).performClick();
        assertEquals(url, web.getUrl());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    // ------------------------------------------------------------------ invitation

    @Test
    public void invitationShowsMyCodeRedeemsAFriendsCodeAndShares() throws Exception {
        // The friend exists only on the server, so its invite code is valid but belongs to someone
        // else.
        AppApi.User friend = friend("好友");
        InvitationActivity invitation = invitation();
        AppApi.User me = user();
        // The user's invite code is "Y" followed by the user id, shown once the server has
        // answered.
        assertTrue(until(() -> text(invitation, R.id.tv_code).equals("Y" + me.userid), 5000));
        assertEquals("好友填写你的邀请码,双方各得20钻石", text(invitation, R.id.explain));
        // Only the WeChat share targets are shown; both QQ targets are hidden.
        assertEquals(View.GONE, invitation.findViewById(R.id.share_qq).getVisibility());
        assertEquals(View.GONE, invitation.findViewById(R.id.share_qq_zone).getVisibility());
        assertEquals(View.VISIBLE, invitation.findViewById(R.id.share_wechat).getVisibility());

        // `me` is the server's own user object, so its balance changes as the server applies
        // rewards.
        int diamonds = me.brilliant;
        gateOpen();
        ((EditText) invitation.findViewById(R.id.edit_code)).setText("Y" + friend.userid);
        invitation.findViewById(R.id.tv_exchange).performClick();
        assertTrue(until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, invitation.findViewById(R.id.linear_exchange_gone).getVisibility());
        assertEquals(diamonds + 20, me.brilliant);

        invitation.findViewById(R.id.tv_share).performClick();
        settle(100);
        assertTrue(invitation.findViewById(R.id.share_view_item).isShown());
        invitation.findViewById(R.id.share_wechat_moments).performClick();
        // Sharing to Moments sends an ACTION_SEND intent to the WeChat package with a link ending
        // in the user's id.
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?u=" + me.userid));
        // Sharing adds 5 diamonds on top of the 20 from redeeming, 25 in total.
        assertTrue(until(() -> me.brilliant == diamonds + 25, 5000));

        // The title bar's right text opens the rules page, and its close button finishes that
        // page.
        invitation.findViewById(R.id.title_right_text).performClick();
        WebActivity rules = next(WebActivity.class);
        assertEquals("规则", text(rules, R.id.title));
        rules.findViewById(R.id.close).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void inviteCodeEmptyUnknownOrOwnIsRefused() throws Exception {
        InvitationActivity invitation = invitation();
        EditText code = invitation.findViewById(R.id.edit_code);
        // An empty code is refused at once, before any request, so no waiting is needed for the
        // toast.
        invitation.findViewById(R.id.tv_exchange).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        // "Y1" is a code the server does not know.
        code.setText("Y1");
        invitation.findViewById(R.id.tv_exchange).performClick();
        assertTrue(until(() -> "兑换失败：邀请码不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        code.setText("Y" + user().userid);
        invitation.findViewById(R.id.tv_exchange).performClick();
        assertTrue(until(() -> "兑换失败：不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failed attempts the redeem area stays visible and the user's invitation count
        // is still "0".
        assertEquals(View.VISIBLE, invitation.findViewById(R.id.linear_exchange_gone).getVisibility());
        assertEquals("0", user().invitation);
    }

    // ------------------------------------------------------------------ another player

    @Test
    public void anotherPlayersProfileHistoryReplayAndReport() throws Exception {
        // The friend, with 12 plays, is seated at D1001 before signing in.
        AppApi.User friend = seatedFriend();
        main = signIn();
        OtherUserInfoActivity other = seatedPlayersProfile();
        RecyclerView history = other.findViewById(R.id.recyclerView);
        // The first page holds 10 of the friend's 12 plays, newest first.
        assertTrue(until(() -> history.getAdapter().getItemCount() == 10, 5000));
        assertEquals("隔壁玩家", text(other, R.id.user_name));
        assertEquals("娃娃0", text(row(history, 0), R.id.machine_name));
        ((SwipyRefreshLayout.OnRefreshListener) getField(other.findViewById(R.id.swipyRefreshLayout), "mListener")).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(until(() -> history.getAdapter().getItemCount() == 12, 5000));
        row(history, 0).performClick();
        // Row 0 is the newest play, the only one with a video, and tapping it opens a player with
        // that video path.
        assertEquals("http://127.0.0.1/video/FL0.mp4", started().getStringExtra("video_path"));

        assertEquals("举报", text(other, R.id.title_right_text));
        other.findViewById(R.id.title_right_text).performClick();
        settle(100);
        assertTrue(other.findViewById(R.id.layout_report).isShown());
        RecyclerView reasons = other.findViewById(R.id.rv);
        assertEquals("色情", text(row(reasons, 0), R.id.tv_type));
        gateOpen();
        row(reasons, 0).performClick();
        assertTrue(until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The last report the server received names the friend and the chosen reason.
        Map<String, String> report = server.app.reports.get(server.app.reports.size() - 1);
        assertEquals(friend.userid, report.get("report_id"));
        assertEquals("色情", report.get("type_name"));
        other.findViewById(R.id.title_right_text).performClick();
        settle(100);
        // The sixth reason, at index 5, has type id "6" and opens the screen for writing a reason.
        row(reasons, 5).performClick();
        Intent reason = started();
        assertEquals(OtherReportReasonActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals("6", reason.getStringExtra("type_id"));
    }

    // ------------------------------------------------------------------ notifications, push

    @Test
    public void notificationsShowLinksRedPacketsAndAppeals() throws Exception {
        main = signIn();
        AppApi.User me = user();
        // The lock keeps the server from answering while the notices are being added.
        synchronized (server.app) {
            // `ahead` is in seconds from now. These three sort newest first and the nine old ones
            // fall behind them at 1 to 9 minutes ago. Style "1" opens in the app and "2" in a
            // browser.
            notice(me, 1, "活动公告", "https://www.app.example/activity", "1", 30);
            notice(me, 1, "官网", "https://www.app.example/", "2", 20);
            // Type 2 is an appeal notice, shown with its order number and status.
            notice(me, 2, "申诉处理中", "", "1", 10).number = "G2001";
            for (int i = 1; i <= 9; i++) notice(me, 1, "旧通知" + i, "", "1", -i * 60);
        }
        main.findViewById(R.id.user_info).performClick();
        main.findViewById(R.id.userinfo_notification).performClick();
        SysNotificationActivity notices = next(SysNotificationActivity.class);
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // 12 notices are added, and after the bottom pull there are 14, so the server already held
        // 2 for this user. They sort between the new and the old ones, putting the red packet at
        // row 4.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 10, 5000));
        shot(notices, "notices");
        ((SwipyRefreshLayout.OnRefreshListener) getField(notices.findViewById(R.id.swipyRefreshLayout), "mListener")).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(until(() -> list.getAdapter().getItemCount() == 14, 5000));
        // The oldest notice, 9 minutes ago, is last.
        assertEquals("旧通知9", text(row(list, 13), R.id.notification_content));

        assertEquals("活动公告", text(row(list, 0), R.id.notification_content));
        // The style "1" link opens the in-app web page with the notice's url.
        row(list, 0).findViewById(R.id.text_notification_info).performClick();
        WebActivity page = next(WebActivity.class);
        assertEquals("https://www.app.example/activity", page.getIntent().getStringExtra("url"));
        row(list, 1).findViewById(R.id.text_notification_info).performClick();
        // The style "2" link goes to the system browser as an ACTION_VIEW intent.
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.app.example/", browser.getDataString());
        assertEquals("G2001", text(row(list, 2), R.id.notification_order_num));
        assertEquals("申诉处理中", text(row(list, 2), R.id.notification_order_status));

        int diamonds = me.brilliant;
        assertEquals("领取奖励", text(row(list, 4), R.id.text_notification_info));
        gateOpen();
        row(list, 4).findViewById(R.id.text_notification_info).performClick();
        assertTrue(until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("已领取", text(row(list, 4), R.id.text_notification_info));
        assertFalse(row(list, 4).findViewById(R.id.text_notification_info).isEnabled());
        // Claiming the red packet adds 10 diamonds, disables the button and relabels it.
        assertEquals(diamonds + 10, me.brilliant);
    }

    @Test
    public void aReusedNoticeRowGetsItsButtonBack() throws Exception {
        main = signIn();
        synchronized (server.app) {
            notice(user(), 1, "活动公告", "https://www.app.example/activity", "1", 30);
            // Marks every type 10 notice, the red packets, as already claimed.
            user().notices.stream().filter(n -> n.type == 10).forEach(n -> n.status = 2);
        }
        main.findViewById(R.id.userinfo_notification).performClick();
        SysNotificationActivity notices = next(SysNotificationActivity.class);
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // Three rows: the new linked notice at 0, then the notices the server already held.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 3, 5000));
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to several positions in turn, as a recycled row would be, so state
        // left by one row must not leak into the next.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        TextView button = holder.itemView.findViewById(R.id.text_notification_info);
        // The row shows a text notice without a link, then a claimed red packet, then a linked notice.
        for (int i = 1; i < 3; i++) adapter.bindViewHolder(holder, i);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
        // Row 0 has a link, so its button is visible, enabled and labelled for details.
        assertEquals("查看详情", button.getText().toString());
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Bound back to the claimed red packet, the button is visible and shows the claimed label.
        assertEquals("已领取", button.getText().toString());
    }

    @Test
    public void pushTokenIsUploadedAndACustomNoticeOpensTheMainScreen() throws Exception {
        signIn();
        assertFalse(TextUtils.isEmpty(Contact.getUMToken()));
        // The push token is uploaded to the server's user record.
        assertTrue(until(() -> Contact.getUMToken().equals(user().umToken), 5000));
        UMessage message = new UMessage();
        message.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
        ((UmengNotificationClickHandler) getField(PushAgent.getInstance(app()), "clickHandler")).handleMessage(app(), message);
        Intent open = started();
        assertEquals(EmptyActivity.class.getName(), open.getComponent().getClassName());
        // The main screen is started with NEW_TASK because the handler runs with the application
        // context.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aHangingNoticeRefreshStopsSpinningAfterTenSeconds() throws Exception {
        main = signIn();
        main.findViewById(R.id.userinfo_notification).performClick();
        SysNotificationActivity notices = next(SysNotificationActivity.class);
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        assertTrue(until(() -> list.getAdapter().getItemCount() > 0, 5000));
        SwipyRefreshLayout layout = notices.findViewById(R.id.swipyRefreshLayout);
        // While this thread holds the lock the server sends no answer, so the refresh hangs.
        synchronized (server.app) { // the server answers nothing until the block ends
            MachineListTest.pull(layout, false);
            // After 10 s of looper time with no answer, the spinner must have stopped anyway.
            later(10000);
            assertFalse(layout.isRefreshing());
        }
    }

    @Test
    public void aRefusedGenderOrPlaceShowsTheStoredOneAgain() throws Exception {
        settings().findViewById(R.id.click_rela_avatar).performClick();
        SettingPersonalActivity personal = next(SettingPersonalActivity.class);
        // Reads the labels before the failed updates so they can be compared after.
        String gender = text(personal, R.id.tv_gender), place = text(personal, R.id.tv_place);
        // The server answers these two calls with a failure.
        server.app.failing.addAll(List.of("upDataGender", "upDataLocationArea"));
        personal.findViewById(R.id.click_rela_gender).performClick();
        pick(1);
        // A refused gender change puts the stored gender back in the label.
        assertTrue(until(() -> gender.equals(text(personal, R.id.tv_gender)), 5000));
        assertTrue(until(() -> {
            personal.findViewById(R.id.click_rela_place).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 10000));
        pick(1, 0, 1);
        // A refused place change also puts the stored place back.
        assertTrue(until(() -> place.equals(text(personal, R.id.tv_place)), 5000));
    }

    @Test
    public void pullsFromTheTopListOnceAndLeaveNoDroppedRowsAndALinkWithNoBrowserSaysSo() throws Exception {
        AppApi.User friend = seatedFriend();
        try {
            main = signIn();
            synchronized (server.app) {
                // 12 plain notices plus a newer browser-linked one that sorts to row 0, more than
                // one 10-row page.
                for (int i = 0; i < 12; i++) notice(user(), 1, "通知" + i, "", "1", -i * 60);
                notice(user(), 1, "官网", "https://www.app.example/", "2", 30);
            }
            main.findViewById(R.id.userinfo_notification).performClick();
            SysNotificationActivity notices = next(SysNotificationActivity.class);
            RecyclerView list = notices.findViewById(R.id.recyclerView);
            assertTrue(until(() -> list.getAdapter().getItemCount() == 10, 5000));
            SwipyRefreshLayout.OnRefreshListener pull = getField(notices.findViewById(R.id.swipyRefreshLayout), "mListener");
            pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
            // Scrolls while the first top pull is still unanswered; the second pull must not add
            // the page again.
            list.scrollBy(0, list.getHeight()); // before the answer
            pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
            assertTrue(until(() -> list.getAdapter().getItemCount() == 10, 5000));
            settle(300);
            // After the answers settle there are still exactly 10 rows, with no duplicates.
            assertEquals(10, list.getAdapter().getItemCount());
            // Robolectric now starts only activities that resolve. No browser resolves, so the
            // link's start fails and the app shows a toast.
            shadowOf(app()).checkActivities(true); // and no browser
            gateOpen();
            row(list, 0).findViewById(R.id.text_notification_info).performClick();
            assertEquals("没有可以打开此链接的应用", ShadowToast.getTextOfLatestToast());

            OtherUserInfoActivity other = seatedPlayersProfile();
            RecyclerView grid = other.findViewById(R.id.recyclerView);
            assertTrue(until(() -> grid.getAdapter().getItemCount() == 10, 5000));
            pull = getField(other.findViewById(R.id.swipyRefreshLayout), "mListener");
            pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
            // Two top pulls on the profile also leave one page of 10.
            pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
            settle(500);
            assertEquals(10, grid.getAdapter().getItemCount());
            synchronized (server.app) {
                // With the friend removed, the next reload gets a "user does not exist" error.
                server.app.users.remove(friend.userid); // the reload fails
            }
            gateOpen();
            pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
            assertTrue(until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
            later(100);
            // After the failed reload the grid shows no rows.
            assertEquals(0, grid.getChildCount());
        } finally {
            // `server.app` is static, so the friend is put back and the machine unseated even if
            // an assertion failed, keeping later tests unaffected.
            synchronized (server.app) {
                server.app.users.put(friend.userid, friend);
                server.app.devices.get("D1001").player = null;
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private InvitationActivity invitation() throws Exception {
        // Signs in and walks through the settings to the invitation screen.
        settings().findViewById(R.id.click_rela_invitation).performClick();
        return next(InvitationActivity.class);
    }

    /** Another player, known to the server only. */
    /** "隔壁玩家" with 12 won rounds, the newest with a video, playing D1001 (the quick start's machine). */
    private static AppApi.User seatedFriend() {
        // Plays are one minute apart, newest first, and only the newest has a video.
        AppApi.User friend = friend("隔壁玩家");
        synchronized (server.app) {
            for (int i = 0; i < 12; i++) {
                AppApi.Play p = new AppApi.Play();
                p.log_id = "FL" + i;
                p.toy_name = "娃娃" + i;
                p.front_cover = "";
                p.outcome = 1;
                p.create_time = System.currentTimeMillis() / 1000 - i * 60;
                p.video = i == 0 ? "http://127.0.0.1/video/FL0.mp4" : "";
                friend.plays.add(p);
            }
            // Seating the friend at D1001 lets the game screen show this player's head.
            server.app.devices.get("D1001").player = friend.userid;
        }
        return friend;
    }

    /** The main screen's quick start, then the profile of the player at that machine. */
    private OtherUserInfoActivity seatedPlayersProfile() {
        // The quick start label itself may not be clickable, so the loop climbs parents until it
        // reaches the view with the click listener.
        View quick = find(main.getWindow().getDecorView(), "快速开始");
        while (!quick.hasOnClickListeners()) quick = (View) quick.getParent();
        quick.performClick();
        GameActivity game = next(GameActivity.class);
        settle(500);
        // Tapping the seated player's head opens that player's profile.
        game.findViewById(R.id.user_head).performClick();
        return next(OtherUserInfoActivity.class);
    }

    private static AppApi.User friend(String nickname) {
        AppApi.User f = new AppApi.User();
        synchronized (server.app) {
            // The id comes from the server's current user count, so each call gets a new id while
            // users are only added.
            f.userid = String.valueOf(90000 + server.app.users.size());
            f.nickname = nickname;
            server.app.users.put(f.userid, f);
        }
        return f;
    }

    private static AppApi.Notice notice(AppApi.User u, int type, String content, String url, String style, long ahead) {
        AppApi.Notice n = new AppApi.Notice();
        // The id joins the user's notice count, the type and the user id, e.g. the third type-1
        // notice for user 42 is "T2142".
        n.id = "T" + u.notices.size() + type + u.userid;
        n.type = type;
        n.content = content;
        n.url = url;
        n.style = style;
        // Created and operated at the same time, `ahead` seconds from now. A negative value makes
        // the notice older.
        n.create_time = n.operate_time = System.currentTimeMillis() / 1000 + ahead;
        u.notices.add(n);
        return n;
    }

    /** The list's row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and letting the looper run for 50 ms makes the view holder for that position
        // exist before it is looked up.
        list.scrollToPosition(position);
        later(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View find(View root, String text) {
        // `contentEquals` compares the text whatever its CharSequence type. `get()` throws if no
        // TextView shows that text.
        return views(root).stream().filter(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).findFirst().get();
    }

    private ActivityController<SettingSysActivity> settingsController() throws Exception {
        userPanel();
        main.findViewById(R.id.setting).performClick();
        // The settings button only starts an intent, so the activity is built from that intent and
        // taken through create, start and resume.
        ActivityController<SettingSysActivity> c = Robolectric.buildActivity(SettingSysActivity.class, started()).setup();
        settle(100);
        return c;
    }

    /** The next intent the app started. */
    private static Intent started() {
        Intent[] intent = new Intent[1];
        // A one-element array lets the lambda keep the intent it found. Each poll takes the next
        // started intent until one exists or 10 s pass.
        assertTrue(until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000));
        return intent[0];
    }

    /** Turns the wheels of the picker dialog to these rows, as a finger does, and submits. */
    private static void pick(int... rows) {
        // Works on the most recently shown dialog, so it must be called right after the picker
        // opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = views(dialog.getWindow().getDecorView());
        int wheel = 0;
        // Pickers get the rows in depth-first view order; extra pickers beyond the given rows are
        // left alone.
        for (View v : views) {
            if (v instanceof NumberPicker && wheel < rows.length) {
                // The internal setter with notify=true fires the picker's change listener, as a
                // fling would, unlike a plain `setValue`.
                ReflectionHelpers.callInstanceMethod(v, "setValueInternal",
                        ReflectionHelpers.ClassParameter.from(int.class, rows[wheel++]), ReflectionHelpers.ClassParameter.from(boolean.class, true));
            }
        }
        // Confirms with the dialog's OK button and lets the result apply.
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        settle(100);
    }

    private static List<View> views(View v) {
        // Depth-first list in pre-order: the root first, then each child's subtree in child order.
        List<View> all = new ArrayList<>(List.of(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(views(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    /** From the start to the settings, through the user panel. */
    private SettingSysActivity settings() throws Exception {
        return settingsController().get();
    }

    private void userPanel() throws Exception {
        // Sets `main`, which the settings helpers click through next.
        main = signIn();
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> main.findViewById(R.id.userinfo_layout_body).isShown(), 5000));
    }

    private static AppApi.User user() {
        // Returns the server's live record for the stored user id, so later changes made by the
        // server show on objects already fetched.
        return server.app.user(SharedPreferenceUtil.getInstance().getUserId());
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so ids in any part of the screen are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The confirm dialog's positive button. */
    private static void confirm() {
        // Fails at once if no alert dialog has been shown yet.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** ToastUtil drops messages for 2 s after one is shown; waits until it takes one again. */
    private static void gateOpen() {
        // ToastUtil takes messages again once its static `toastContent` is cleared, waited for up
        // to 3 s.
        assertTrue(until(() -> ReflectionHelpers.getStaticField(ToastUtil.class, "toastContent") == null, 3000));
    }

}

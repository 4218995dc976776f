/*
 * Tests the main screen, EmptyActivity, from sign-in on: the series cards and their paging, the
 * banner, the shortcut tiles, daily sign-in, the new-user gift, the red packet, the user panel,
 * upgrade and permission dialogs, live socket frames, network loss and the back key. home() signs
 * in and waits for the screen to fill. It then empties Robolectric's started-activity queue, so
 * started() sees only what the test itself triggers. Tests that change the server's series,
 * banners or devices put them back in finally blocks. The Before/After hook destroys the shared
 * GameController and resets the version fields.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.xy.caryzcatch.game.GameController;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.CommonDetailsActivity;
import com.xy.caryzcatch.ui.CommonOperateDetailsActivity;
import com.xy.caryzcatch.ui.DrawChestActivity;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.GameActivity;
import com.xy.caryzcatch.ui.GiftBoxActivity;
import com.xy.caryzcatch.ui.PlayHistoryActivity;
import com.xy.caryzcatch.ui.RechargeActivity;
import com.xy.caryzcatch.ui.SettingPersonalActivity;
import com.xy.caryzcatch.ui.SettingSysActivity;
import com.xy.caryzcatch.ui.SysNotificationActivity;
import com.xy.caryzcatch.ui.WebActivity;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** The main screen (EmptyActivity) and what it opens, each job from the app's start. */
public class MainScreenTest extends AppTest {

    /** The game socket's controller is a process-wide singleton whose thread starts once. */
    @Before
    @After
    public void noGameSocket() {
        // The controller is destroyed both before and after each test, so no test inherits a
        // socket.
        GameController.getInstance().destroy();
        // Version code 22 with switchStatus 0 means no upgrade is offered. The upgrade tests raise
        // these values, and this hook lowers them again.
        server.app.latestVersionCode = 22;
        server.app.switchStatus = 0;
    }

    /** Signed in, the series and the tiles shown, nothing started yet. */
    private static EmptyActivity home() throws Exception {
        EmptyActivity main = signIn();
        RecyclerView grid = main.findViewById(R.id.recyclerView_series);
        // The last shortcut tile, 官网, shows up late, so the wait covers both the cards and that
        // tile.
        assertTrue(until(() -> grid.getChildCount() > 0 && tile(main, "官网") != null, 10000));
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        return main;
    }

    /** The user closes the first-run hints and takes the new-user gift. */
    private static void welcomeClosed(EmptyActivity main) {
        // The first-run hint overlay closes on a click on its root, and the gift closes through
        // its finish button.
        main.findViewById(R.id.usage_main_root).performClick();
        main.findViewById(R.id.register_diamond_finish).performClick();
        later(400);
    }

    private static Intent started() {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The one-element array keeps the
        // intent from the poll that found it.
        until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000);
        assertNotNull("nothing started", intent[0]);
        return intent[0];
    }

    private static void opens(View view, Class<? extends Activity> target) {
        view.performClick();
        // opens checks only the started component's class.
        assertEquals(target.getName(), started().getComponent().getClassName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean shows(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The shortcut tile with this title, on any page. */
    private static View tile(EmptyActivity main, String title) {
        List<View> found = new ArrayList<>();
        find(main.findViewById(R.id.fast_view_pager), title, found);
        // The tile is the parent of its first matching label. null means no tile has that title.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    private static void find(View view, String title, List<View> found) {
        // Unlike MachineListTest's finder, this search ignores visibility. Tiles on a pager page
        // that is not shown are still found.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), title, found);
        }
    }

    private static RecyclerView.ViewHolder card(EmptyActivity main, int position) {
        // Returns null for a position that is not laid out.
        return ((RecyclerView) main.findViewById(R.id.recyclerView_series)).findViewHolderForAdapterPosition(position);
    }

    private static AlertDialog dialog(String title) {
        AlertDialog[] found = new AlertDialog[1];
        // The list is rebuilt on each poll, and the first matching dialog is kept.
        until(() -> (found[0] = dialogs(title).isEmpty() ? null : dialogs(title).get(0)) != null, 10000);
        assertNotNull("no dialog " + title, found[0]);
        return found[0];
    }

    private static List<AlertDialog> dialogs(String title) {
        List<AlertDialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shown-dialogs list can still hold dialogs that were dismissed, so only those
            // still showing count.
            if (d instanceof AlertDialog && d.isShowing() && title.contentEquals(((ShadowAlertDialog) shadowOf(d)).getTitle())) {
                list.add((AlertDialog) d);
            }
        }
        return list;
    }

    private static boolean sameImage(android.graphics.drawable.Drawable shown, int res) {
        // The test relies on the same resource giving back the same ConstantState object, so
        // identity is enough here.
        return shown != null && shown.getConstantState() == app().getDrawable(res).getConstantState();
    }

    private static void back(Activity a) {
        // A full DOWN/UP pair is sent, as a real key press would be.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        later(400);
    }

    /** A finger drags the list down from its top, or up at its bottom, and lets go. */
    private static void pull(EmptyActivity main, boolean fromTop) {
        View layout = main.findViewById(R.id.swipyRefreshLayout);
        NestedScrollView scroll = main.findViewById(R.id.scrollview);
        // The inner scroll view is moved to its top or bottom first, so the refresh layout takes
        // the drag rather than the scroll view.
        scroll.scrollTo(0, fromTop ? 0 : scroll.getChildAt(0).getHeight());
        // Ten moves of 30 px from the middle drag 300 px in all, downward for a top pull and
        // upward for a bottom pull.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f, dy = fromTop ? 30 : -30;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        }
        // The release comes at 120 ms, 20 ms after the last move at 100 ms, at the final position.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
        frames(main); // the spinner's animation ends in the refresh
    }

    /** A second of frames drawn: view animations and smooth scrolls run as the screen is drawn. */
    private static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        // The canvas is sized to the decor view, so a full draw fits.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            // mDrawingTime is set to the current clock before each draw, so animations see time
            // move on. Five draws 200 ms apart span one second.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
            later(200);
        }
    }

    @Test
    public void seriesGridShowsTheSeriesAndOpensTheTappedOne() throws Exception {
        EmptyActivity main = home();
        // Card 1 is the second series, S2. tv_free shows its count of free machines, 3.
        View card = card(main, 1).itemView;
        assertEquals("皮卡丘系列", text(card, R.id.machine_name));
        assertEquals("30", text(card, R.id.machine_price));
        assertEquals("3", text(card, R.id.tv_free));
        card.performClick();
        Intent intent = started();
        assertEquals(CommonDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("S2", intent.getStringExtra("series"));
        assertEquals("皮卡丘系列", intent.getStringExtra("title"));
    }

    /** Nine more series on the server: twelve, two pages of ten. */
    private static List<AppApi.Series> moreSeries() {
        List<AppApi.Series> added = new ArrayList<>();
        // Series S4 to S12 make nine. With the three already there, that is twelve: a page of ten
        // and a page of two.
        for (int i = 4; i <= 12; i++) {
            AppApi.Series s = new AppApi.Series();
            s.series_id = "S" + i;
            s.series_name = "系列" + i;
            s.brilliant = "10";
            added.add(s);
        }
        synchronized (server.app) {
            server.app.series.addAll(added);
        }
        return added;
    }

    @Test
    public void aPullShowsTheNextPageAndAfterTheLastPageTheFirst() throws Exception {
        List<AppApi.Series> added = moreSeries();
        try {
            EmptyActivity main = home();
            RecyclerView grid = main.findViewById(R.id.recyclerView_series);
            assertTrue(until(() -> grid.getAdapter().getItemCount() == 10, 10000));
            // A bottom pull replaces the list with page 2. Page 2 holds series 11 and 12, so its
            // first card is 系列11.
            pull(main, false);
            assertTrue(until(() -> grid.getAdapter().getItemCount() == 2, 10000));
            assertEquals("系列11", text(card(main, 0).itemView, R.id.machine_name));
            // A pull from the top goes back to page 1, whose first card is the first series again.
            pull(main, true);
            assertTrue(until(() -> grid.getAdapter().getItemCount() == 10, 10000));
            assertEquals("小熊维尼系列", text(card(main, 0).itemView, R.id.machine_name));
        } finally {
            synchronized (server.app) {
                server.app.series.removeAll(added);
            }
        }
    }

    @Test
    public void bannerAdvancesByItselfAndATapOpensByClassification() throws Exception {
        // The added banner has the web classification and opens inside the app. The banner already
        // on the server opens in a browser.
        Map<String, Object> inApp = Map.of("picture", "", "url", "https://www.app.example/news", "classification", "web");
        synchronized (server.app) {
            server.app.banners.add(inApp);
        }
        try {
            EmptyActivity main = home();
            ViewPager pager = main.findViewById(R.id.view_pager);
            ViewGroup dots = main.findViewById(R.id.banner_layout);
            assertTrue(until(() -> pager.getAdapter().getCount() == 2 && dots.getChildCount() == 2, 10000));
            // The pager must advance to the second page by itself within 12 s.
            assertTrue("no auto-advance", until(() -> pager.getCurrentItem() == 1, 12000));
            // Frames are drawn so that the page change's view updates, such as the dot
            // backgrounds, take effect.
            frames(main);
            assertTrue(sameImage(dots.getChildAt(0).getBackground(), R.drawable.banner_normal));
            assertTrue(sameImage(dots.getChildAt(1).getBackground(), R.drawable.banner_select));
            page(pager).performClick();
            Intent web = started();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("https://www.app.example/news", web.getStringExtra("url"));
            // The switch back to page 0 has no smooth scroll, so page() finds it on screen at
            // once.
            pager.setCurrentItem(0, false);
            later(100);
            page(pager).performClick();
            Intent browser = started();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://www.app.example/activity", browser.getDataString());
        } finally {
            synchronized (server.app) {
                server.app.banners.remove(inApp);
            }
        }
    }

    /** The banner page that is on screen. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The on-screen page is the child whose left edge equals the pager's scroll offset.
            if (child.getLeft() - pager.getScrollX() == 0) return child;
        }
        // The test fails if no child is at the scroll offset.
        throw new AssertionError("no banner page on screen");
    }

    @Test
    public void shortcutTilesOpenWhatTheirTypeSays() throws Exception {
        EmptyActivity main = home();
        // The shortcut container holds two children.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.layout)).getChildCount());
        // Each tile type opens its own target. Series and operation tiles pass their ids, quick
        // start passes a device, the web tile opens WebActivity, and 官网 opens a browser.
        tile(main, "小熊维尼系列").performClick();
        Intent series = started();
        assertEquals(CommonDetailsActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("S1", series.getStringExtra("series"));
        tile(main, "新品推荐").performClick();
        Intent operation = started();
        assertEquals(CommonOperateDetailsActivity.class.getName(), operation.getComponent().getClassName());
        assertEquals("O1", operation.getStringExtra("operate_id"));
        tile(main, "快速开始").performClick();
        Intent room = started();
        assertEquals(GameActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("D1001", room.getStringExtra("deviceId"));
        opens(tile(main, "充值"), RechargeActivity.class);
        tile(main, "活动").performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.app.example/activity", web.getStringExtra("url"));
        tile(main, "官网").performClick();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.app.example/", browser.getDataString());
    }

    @Test
    public void dailySignInSignsOnceADay() throws Exception {
        EmptyActivity main = home();
        // The first-run overlays are closed first, since they cover the sign-in tile.
        welcomeClosed(main);
        tile(main, "签到").performClick();
        assertTrue(until(() -> shows(main, R.id.signing_body), 10000));
        later(400);
        shot(main, "main-sign");
        assertEquals("第一日签到", text(main, R.id.signing_day));
        assertEquals("10", text(main, R.id.signing_diamond_num_1));
        assertEquals("50", text(main, R.id.signing_diamond_num_7));
        assertFalse(shows(main, R.id.signing_empty_1));
        // The app lets one toast through every 2 s, and sign-in has already shown one, so the test
        // waits past that window before signing.
        settle(2100); // the app shows one toast per 2 s, and login had one
        main.findViewById(R.id.signing_sign).performClick();
        assertTrue(until(() -> shows(main, R.id.signing_result_body), 10000));
        later(400);
        assertFalse(shows(main, R.id.signing_body));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("签到成功,获得10钻石\n明日签到可获得10钻石", text(main, R.id.signing_result_num));
        // 60 starting diamonds plus the 10 from day one give 70.
        assertEquals(70, server.app.user(SharedPreferenceUtil.getInstance().getUserId()).brilliant);
        main.findViewById(R.id.signing_result_finish).performClick();
        later(400);
        assertFalse(shows(main, R.id.signing_result_body));
        settle(2100);
        // A second tap on the same day only shows a toast. The sign-in body stays hidden.
        tile(main, "签到").performClick();
        settle(300);
        assertEquals("当日已签到,请勿重复点击", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(main, R.id.signing_body));
    }

    @Test
    public void newUserGiftShowsOnFirstLoginAndClosesForGood() throws Exception {
        EmptyActivity main = home();
        later(400);
        assertTrue(shows(main, R.id.register_diamond_body));
        welcomeClosed(main);
        assertFalse(shows(main, R.id.register_diamond_body));
        // Closing the gift stores firstLogin as "0". This is what keeps the gift hidden after
        // restarting.
        assertEquals("0", SharedPreferenceUtil.getInstance().getFirstLogin());
        shot(main, "main-home");
        main.findViewById(R.id.user_info).performClick(); // 我的 fetches the profile again
        assertTrue(until(() -> shows(main, R.id.userinfo_layout_body), 10000));
        settle(300);
        // After the restart the same user signs in from the stored session and lands on a new
        // EmptyActivity.
        quitApp();
        start();
        EmptyActivity again = next(EmptyActivity.class);
        later(400);
        assertFalse("the gift comes back", shows(again, R.id.register_diamond_body));
    }

    @Test
    public void redPacketShowsWhileADrawWaitsAndATapDraws() throws Exception {
        EmptyActivity main = home();
        assertFalse(shows(main, R.id.drawBrilliant));
        AppApi.User user = server.app.user(SharedPreferenceUtil.getInstance().getUserId());
        AppApi.Card card = new AppApi.Card();
        // A week card with 7 days left gives a draw that waits.
        card.daysLeft = 7;
        synchronized (server.app) {
            user.cards.put("20", card); // a week card, bought on the recharge screen, which then posts 18
        }
        // The event is posted directly, as the recharge screen would post it after a purchase.
        EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.CHECKDRAWBRILLIANT));
        assertTrue(until(() -> shows(main, R.id.drawBrilliant), 10000));
        main.findViewById(R.id.drawBrilliant).performClick();
        assertTrue(until(() -> !shows(main, R.id.drawBrilliant), 10000));
        // The draw adds 50 to the 60 starting diamonds, giving 110, and uses one day of the card:
        // 7 becomes 6.
        assertEquals(110, user.brilliant);
        assertEquals(6, card.daysLeft);
    }

    @Test
    public void userPanelShowsTheProfileAndOpensItsLinks() throws Exception {
        EmptyActivity main = home();
        AppApi.User user = server.app.user(SharedPreferenceUtil.getInstance().getUserId());
        welcomeClosed(main);
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> shows(main, R.id.userinfo_layout_body), 10000));
        later(400);
        shot(main, "main-panel");
        assertEquals(user.nickname, text(main, R.id.user_name));
        assertEquals("60", text(main, R.id.diamond_num));
        assertEquals("0", text(main, R.id.coin_num));
        assertTrue(sameImage(((ImageView) main.findViewById(R.id.user_sex)).getDrawable(), R.mipmap.userinfo_male));
        // The notice badge shows because the user has unread notices.
        assertTrue("unread notices", shows(main, R.id.userinfo_notification_msg));
        // Each opens call takes its intent off the queue, so the links are checked one after
        // another.
        opens(main.findViewById(R.id.setting), SettingSysActivity.class);
        opens(main.findViewById(R.id.recharge), RechargeActivity.class);
        opens(main.findViewById(R.id.userinfo_play_history), PlayHistoryActivity.class);
        opens(main.findViewById(R.id.userinfo_gold_chest), DrawChestActivity.class);
        opens(main.findViewById(R.id.userinfo_notification), SysNotificationActivity.class);
        opens(main.findViewById(R.id.user_head), SettingPersonalActivity.class);
        opens(main.findViewById(R.id.gift_box), GiftBoxActivity.class);
    }

    @Test
    public void aNewerVersionOffersTheDownloadThenAsksForPermissionOnce() throws Exception {
        // 23 is above the version 22 the tests otherwise report, so the upgrade dialog is offered.
        // switchStatus stays 0, so cancelling is allowed.
        server.app.latestVersionCode = 23;
        home();
        AlertDialog upgrade = dialog("版本升级");
        assertEquals("新版本23", ((ShadowAlertDialog) shadowOf(upgrade)).getMessage().toString());
        assertEquals("取消", upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.app.example/download", download.getDataString());
        // After the download the storage-permission prompt follows.
        dialog("授权提醒");
        settle(300);
        // The prompt is shown exactly once.
        assertEquals(1, dialogs("授权提醒").size());
        // The process must still be alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aForcedUpgradeExits() throws Exception {
        server.app.latestVersionCode = 23;
        // switchStatus 1 makes the upgrade forced. The negative button then exits and kills the
        // process.
        server.app.switchStatus = 1;
        home();
        AlertDialog upgrade = dialog("版本升级");
        assertEquals("退出应用", upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aStorageGrantLeadsToTheCaptureRequestAndConsentIsStored() throws Exception {
        EmptyActivity main = home();
        AlertDialog ask = dialog("授权提醒");
        // Accepting the app's prompt leads to the system request for WRITE_EXTERNAL_STORAGE only.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("the system asks", asked);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        // The system request shows up as a started activity with Android's REQUEST_PERMISSIONS
        // action, and this call removes it from the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user grants
        // The grant is delivered by hand, because Robolectric does not call back into the activity
        // on its own.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = started();
        // The capture request goes out with request code 1000.
        assertEquals(1000, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Consent is stored only once the capture result comes back with RESULT_OK.
        assertFalse(SharedPreferenceUtil.getInstance().getScreenPermission());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(SharedPreferenceUtil.getInstance().getScreenPermission());
    }

    @Test
    public void gameSocketConnectsAndLiveFramesUpdateCardsAndGiftBox() throws Exception {
        AppApi.Series bear = server.app.series.get(0);
        // s_lightning 1 gives the bear card a struck lightning price until the server changes it.
        bear.s_lightning = 1; // a lightning price, struck through
        try {
            EmptyActivity main = home();
            ProgressDialog connecting = null;
            // The last ProgressDialog shown is the socket's connecting dialog. It must be showing
            // before the first tick.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) connecting = (ProgressDialog) d;
            assertTrue(connecting.isShowing());
            later(2000); // the socket's first tick opens it
            ProgressDialog shown = connecting;
            assertTrue(until(() -> !shown.isShowing(), 10000));
            View card = card(main, 0).itemView;
            assertEquals(View.VISIBLE, card.findViewById(R.id.iv_line).getVisibility());
            synchronized (server.app) {
                bear.s_lightning = 0;
                // The server is changed under its lock before the round starts, so the busy frame
                // carries the new mode: only unlimited, no line.
                bear.s_infinite = 1; // now unlimited only
            }
            GameController game = roundOnD1001();
            // Taking one of the three S1 machines turns the counts into 2 free and 1 in play.
            assertTrue(until(() -> "2".equals(text(card, R.id.tv_free)) && "1".equals(text(card, R.id.tv_game)), 10000));
            assertEquals(View.GONE, card.findViewById(R.id.iv_line).getVisibility());
            assertEquals(View.VISIBLE, card.findViewById(R.id.machine_unlimited).getVisibility());
            assertFalse(main.findViewById(R.id.gift_box).isSelected());
            // The claw move followed by claw sets the gift box selected, and the machine is freed
            // again, so 3 are free.
            game.gameAction("FORWARD_START");
            game.claw();
            assertTrue(until(() -> main.findViewById(R.id.gift_box).isSelected(), 10000));
            assertTrue(until(() -> "3".equals(text(card, R.id.tv_free)), 10000));
        } finally {
            synchronized (server.app) {
                // The series' badge modes are reset even when an assertion fails.
                bear.s_lightning = 0;
                bear.s_infinite = 0;
            }
        }
    }

    @Test
    public void aReusedSeriesCardShowsTheBadgesOfItsNewSeries() throws Exception {
        AppApi.Series bear = server.app.series.get(0), pika = server.app.series.get(1);
        bear.s_lightning = 1;
        // Each series gets a badge image served by the test server, so showsPicture can tell the
        // two apart.
        bear.l_picture = server.url() + "/img/lightning.png";
        pika.s_infinite = 1;
        pika.i_picture = server.url() + "/img/unlimited.png";
        // D3001 to D3003 are all set to repair, so the third card shows the fixing status.
        for (int i = 1; i <= 3; i++) server.app.devices.get("D300" + i).state = 3; // 哆啦A梦系列 all under repair
        try {
            EmptyActivity main = home();
            RecyclerView.ViewHolder card = card(main, 0), fixing = card(main, 2);
            assertEquals(View.VISIBLE, fixing.itemView.findViewById(R.id.machine_status).getVisibility());
            View badge = card.itemView.findViewById(R.id.machine_unlimited);
            assertTrue(showsPicture(badge, bear.l_picture));
            assertTrue(showsPicture(card(main, 1).itemView.findViewById(R.id.machine_unlimited), pika.i_picture));
            RecyclerView.Adapter adapter = ((RecyclerView) main.findViewById(R.id.recyclerView_series)).getAdapter();
            // Binding card 0's holder to position 1 is the same as recycling it: the lightning
            // line must go and the badge must switch to the new series' picture.
            adapter.bindViewHolder(card, 1); // the lightning card reused
            assertEquals(View.GONE, card.itemView.findViewById(R.id.iv_line).getVisibility());
            assertTrue(showsPicture(badge, pika.i_picture));
            // The fixing holder bound to a series that has free machines must hide its status.
            adapter.bindViewHolder(fixing, 1);
            assertEquals(View.GONE, fixing.itemView.findViewById(R.id.machine_status).getVisibility());
        } finally {
            // D3003 returns to state 3 and D3001 and D3002 to 1, matching the defaults
            // MachineListTest restores.
            for (int i = 1; i <= 3; i++) server.app.devices.get("D300" + i).state = i == 3 ? 3 : 1;
            bear.s_lightning = pika.s_infinite = 0;
            bear.l_picture = pika.i_picture = "";
        }
    }

    /** The user's round on machine D1001 (series S1) takes control: the machine is busy. */
    private static GameController roundOnD1001() {
        // gameStart is handled by the server directly. The user and token come from the signed-in
        // session.
        String answer = server.app.handle("gameStart", Map.of("user_id", SharedPreferenceUtil.getInstance().getUserId(),
                "token", SharedPreferenceUtil.getInstance().getToken(), "device_id", "D1001"));
        String logId = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("log_id").getAsString();
        GameController game = GameController.getInstance();
        // The machine is bound before control is asked for, so the request carries D1001's round.
        game.bindDollMachine("D1001");
        game.getControl(logId);
        return game;
    }

    @Test
    public void afterAnEmptyPageTheShownCardsStillGetLiveFrames() throws Exception {
        List<AppApi.Series> added = moreSeries();
        EmptyActivity main;
        try {
            main = home();
        } finally {
            synchronized (server.app) {
                server.app.series.removeAll(added);
            }
        }
        RecyclerView grid = main.findViewById(R.id.recyclerView_series);
        assertTrue(until(() -> grid.getAdapter().getItemCount() == 10, 10000));
        // The empty answer must not wipe the ten cards already shown.
        pull(main, true); // page 2 is empty by now
        settle(500);
        assertEquals(10, grid.getAdapter().getItemCount());
        later(2000); // the socket's first tick opens it
        assertTrue(until(() -> Contact.getSocketId() != null, 10000));
        GameController game = roundOnD1001();
        // The shown card must still update from a frame: taking D1001 drops S1's free count from 3
        // to 2.
        assertTrue(until(() -> "2".equals(text(card(main, 0).itemView, R.id.tv_free)), 10000));
        // Clawing with no move counts as a miss and frees the machine, so the count goes back to
        // 3.
        game.claw(); // a miss frees the machine
        assertTrue(until(() -> "3".equals(text(card(main, 0).itemView, R.id.tv_free)), 10000));
    }

    @Test
    public void withoutNetworkTheListHidesAndComesBack() throws Exception {
        EmptyActivity main = home();
        // The user panel is opened first, to check that losing the network closes it.
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> shows(main, R.id.userinfo_layout_body), 10000));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The mobile network info is replaced with a disconnected one, and the connectivity
        // broadcast makes the screen re-check.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        later(400);
        assertFalse(shows(main, R.id.swipyRefreshLayout));
        assertTrue(shows(main, R.id.no_internet));
        assertFalse("the panel closes", shows(main, R.id.userinfo_layout_body));
        // The saved network info is put back and broadcast again, and the list returns.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        later(400);
        assertTrue(shows(main, R.id.swipyRefreshLayout));
        assertFalse(shows(main, R.id.no_internet));
    }

    @Test
    public void backClosesTheOpenOverlayFirstAndTwiceWithinTwoSecondsExits() throws Exception {
        EmptyActivity main = home();
        later(400);
        // The first back closes the gift overlay, and the second closes the user panel. Neither
        // finishes the activity.
        back(main);
        assertFalse(shows(main, R.id.register_diamond_body));
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> shows(main, R.id.userinfo_layout_body), 10000));
        back(main);
        assertFalse(shows(main, R.id.userinfo_layout_body));
        assertFalse(main.isFinishing());
        settle(2100); // one toast per 2 s
        // The first bare back press shows the exit hint toast.
        back(main);
        assertEquals("2秒内再次点击返回键退出应用", ShadowToast.getTextOfLatestToast());
        // Letting more than 2 s of wall-clock time pass makes the next press count as a first
        // press again. Only the last two presses, close together, finish the activity.
        settle(2100); // the rule runs on the wall clock
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aShortcutPageEndsInTheSameGapItStartsWith() throws Exception {
        // 官网 is the last tile on the second page.
        View last = tile(home(), "官网"); // the last tile of the second page
        while (!(last.getParent() instanceof RecyclerView)) last = (View) last.getParent();
        RecyclerView page = (RecyclerView) last.getParent();
        // The left gap of the page's first tile must equal the right gap of its last tile.
        assertEquals(page.getLayoutManager().getLeftDecorationWidth(page.getChildAt(0)), page.getLayoutManager().getRightDecorationWidth(last));
    }

    @Test
    public void leavingTheMainScreenStopsTheBannerTimer() throws Exception {
        // adTimer is private to EmptyActivity, so it is read by reflection.
        Timer timer = ReflectionHelpers.getField(signIn(), "adTimer");
        quitApp();
        // java.util.Timer throws IllegalStateException on schedule after it has been cancelled,
        // which proves leaving cancels it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void linksWithNoBrowserToOpenThemSaySo() throws Exception {
        server.app.latestVersionCode = 23;
        EmptyActivity main = home();
        // With checkActivities on, Robolectric makes startActivity throw when no activity resolves
        // the intent.
        shadowOf(app()).checkActivities(true);
        // Three links are checked: the upgrade download, the 官网 tile and the banner on screen.
        View[] taps = {dialog("版本升级").getButton(AlertDialog.BUTTON_POSITIVE), tile(main, "官网"), page(main.findViewById(R.id.view_pager))};
        for (View tap : taps) {
            // Earlier toasts are let through and the recorded ones cleared before each tap, so the
            // app's one-toast-per-2-s rule cannot hide this toast.
            toastsSettle();
            ShadowToast.reset();
            tap.performClick();
            settle(100);
            assertEquals("没有可以打开此链接的应用", ShadowToast.getTextOfLatestToast());
        }
    }
}

/*
 * Drives the app's recharge, order-confirmation, pay-result, recharge-history and gold-chest
 * screens under Robolectric against a test server, and checks both what the screens show and what
 * the server recorded. Most tests sign in, open a panel from the main screen's user menu, then
 * follow the activity the app started next. Screens that must be left and resumed are built with
 * controllers kept in a list, so endScreens can tear them down after each test. pay() grants phone
 * state, confirms the order and reads the vendor order the server received; paidDialog then acts
 * out coming back from paying. The tests that change the pay type or a good's price put them back
 * in finally blocks.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.ConfirmOrderActivity;
import com.xy.caryzcatch.ui.DrawChestActivity;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.PayResultActivity;
import com.xy.caryzcatch.ui.RechargeActivity;
import com.xy.caryzcatch.ui.RechargeHistoryActivity;
import com.xy.caryzcatch.ui.WebActivity;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.xyyou.lib.XYSdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Recharge, paying through the XY SDK, the pay result, consumption history and the chest. */
public class RechargeTest extends AppTest {
    /**
     * Main screen after sign-in; panel() reaches every other screen through it, so each test that
     * calls panel() sets this first.
     */
    private EmptyActivity main;
    /** Screens built here with their controllers, ended after the test. */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Only controllers created through started() are here; screens reached with next() are not
     * torn down by this method.
     */
    @After
    public void endScreens() {
        for (ActivityController<?> controller : controllers) {
            // A screen the app already destroyed is skipped; the rest go through pause, stop and
            // destroy in lifecycle order.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    @Test
    public void rechargeListsBannerAndGoodsByGroupAndReloads() throws Exception {
        RechargeActivity recharge = openRecharge();
        shot(recharge, "recharge");
        RecyclerView list = recharge.findViewById(R.id.listRecycleView);
        // Cells are found by their shown name; these three come from three different goods groups.
        View week = cell(list, "周卡"), pack = cell(list, "300钻石"), big = cell(list, "1280钻石");
        assertEquals("￥ 30.00", text(week, R.id.recharge_cost));
        assertEquals("7天共450钻石", text(week, R.id.recharge_everyday));
        assertEquals("每日可领50钻石", text(week, R.id.recharge_info));
        assertEquals("多送\n30", text(pack, R.id.recharge_extra));
        // Each group has its own card color, so the three cells must differ.
        assertEquals(0xFFFFCC49, ((CardView) week.findViewById(R.id.recharge_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFF3DDD62, ((CardView) pack.findViewById(R.id.recharge_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFFFFADB9, ((CardView) big.findViewById(R.id.recharge_card)).getCardBackgroundColor().getDefaultColor());
        RecyclerView banners = recharge.findViewById(R.id.bannerRecycleView);
        assertEquals(1, banners.getChildCount());

        // Giving the user card "20" makes the week card claimable, so after the reload its price
        // text becomes 领取.
        ownCard("20");
        pull(recharge.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP);
        assertTrue(until(() -> "领取".equals(text(cell(list, "周卡"), R.id.recharge_cost)), 5000));
        // After a reload the banner list still holds one banner with one child, so reloading does
        // not add the banner twice.
        later(100);
        assertEquals(1, banners.getChildCount());
        assertEquals(1, ((ViewGroup) banners.getChildAt(0)).getChildCount());
    }

    @Test
    public void aReusedCardTakesTheSpacingOfItsOwn() throws Exception {
        RecyclerView list = openRecharge().findViewById(R.id.listRecycleView);
        // The holder positions below are only valid once all 8 goods are bound.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 8, 5000));
        // One holder rebound to several positions shows that each bind resets the spacing the
        // previous bind left. For example, binding position 4 after 1 must clear both margins, and
        // binding 0 after 4 must return to wrap height.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        int px = TextUtil.getPx(30, TextUtil.Orientation.Height), wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        // position (月卡 last of its group, 周卡, 680钻石 last of its group), then height, top and bottom margins
        for (int[] b : new int[][]{{1, wrap, px, px}, {0, wrap, px, 0}, {1, wrap, px, px}, {4, px, 0, 0}, {0, wrap, px, 0}}) {
            list.getAdapter().bindViewHolder(holder, b[0]);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.recharge_everyday).getLayoutParams();
            assertEquals("position " + b[0], List.of(b[1], b[2], b[3]), List.of(p.height, p.topMargin, p.bottomMargin));
        }
    }

    @Test
    public void unpaidAlipayOrderEndsInPaymentFailed() throws Exception {
        RechargeActivity recharge = openRecharge();
        cell(recharge.findViewById(R.id.listRecycleView), "300钻石").performClick();
        // Built with a controller so paidDialog can later pause and resume this same screen.
        ActivityController<ConfirmOrderActivity> controller = started(ConfirmOrderActivity.class);
        ConfirmOrderActivity confirm = controller.get();
        shot(confirm, "confirm_order");
        assertEquals("¥30.00", text(confirm, R.id.tv_money));
        assertEquals("300", text(confirm, R.id.tv_brilliant));
        // The rules row stays hidden for a diamond pack; only cards show it.
        assertFalse(confirm.findViewById(R.id.rule_layout).isShown());
        Map<String, String> xyOrder = pay(confirm, "swiftpassalipayh5xyy");
        String orderNum = xyOrder.get("app_order_id");
        // ￥30.00 reaches the SDK as "30", with the trailing zeros dropped.
        assertEquals("30", xyOrder.get("pay_rmb"));

        // The user claims to have paid, but the server order was never marked paid, so the result
        // screen must report failure.
        paidDialog(controller, true);
        PayResultActivity result = next(PayResultActivity.class);
        assertTrue(until(() -> "支付失败".equals(text(result, R.id.pay_status)), 5000));
        shot(result, "pay_result_unpaid");
        assertEquals("支付宝", text(result, R.id.pay_type));
        assertEquals("300钻石", text(result, R.id.pay_name));
        // The pay-time row stays hidden when the order is unpaid.
        assertFalse(result.findViewById(R.id.pay_time_layout).isShown());
        assertFalse(server.app.payOrders.get(orderNum).paid);
    }

    @Test
    public void paidCardOrderShowsSuccessAndRechargeReloads() throws Exception {
        RechargeActivity recharge = openRecharge();
        RecyclerView list = recharge.findViewById(R.id.listRecycleView);
        cell(list, "月卡").performClick();
        ActivityController<ConfirmOrderActivity> controller = started(ConfirmOrderActivity.class);
        ConfirmOrderActivity confirm = controller.get();
        // Cards need their rules accepted before the confirm button works.
        confirm.findViewById(R.id.rule_layout).performClick();
        confirm.findViewById(R.id.linear_wechat_pay).performClick();
        // Choosing the other payment moves the check mark: its icon shows and the first one hides.
        assertTrue(confirm.findViewById(R.id.iv_wechat_pay).isShown());
        assertFalse(confirm.findViewById(R.id.iv_ali_pay).isShown());
        Map<String, String> xyOrder = pay(confirm, "swiftpasswechath5xyy");
        AppApi.PayOrder order = server.app.payOrders.get(xyOrder.get("app_order_id"));
        assertEquals("30", order.g_id);
        // Marked paid on the server before returning, so the result screen's query finds it paid.
        server.markPaid(order.order_num);

        paidDialog(controller, true);
        PayResultActivity result = next(PayResultActivity.class);
        assertTrue(until(() -> "支付成功".equals(text(result, R.id.pay_status)), 5000));
        shot(result, "pay_result_paid");
        assertEquals("微信支付", text(result, R.id.pay_type));
        // pay_time is in seconds and is multiplied by 1000 for Date, then formatted in the default
        // time zone the app uses.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(order.pay_time * 1000)), text(result, R.id.pay_time));
        assertTrue(result.findViewById(R.id.pay_time_layout).isShown());
        // The recharge screen behind reloads, and the month card now offers to be claimed.
        assertTrue(until(() -> "领取".equals(text(cell(list, "月卡"), R.id.recharge_cost)), 5000));
    }

    @Test
    public void anH5ConfigPaysInTheBrowser() throws Exception {
        server.xy.payType = "h5";
        // The XY SDK keeps its config per process, so it must be dropped before init for the h5
        // type to be read.
        forgetPayConfig();
        XYSdk.init(app(), "8");
        try {
            main = signIn();
            // A name with a space and an ampersand checks that the browser link encodes it; an
            // unencoded '&' would split the query.
            user().username = "Tom & Jerry";
            RechargeActivity recharge = panel(R.id.recharge, RechargeActivity.class);
            cell(recharge.findViewById(R.id.listRecycleView), "60钻石").performClick();
            next(ConfirmOrderActivity.class).findViewById(R.id.text_confirm).performClick();
            Intent[] browser = new Intent[1];
            assertTrue(until(() -> (browser[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000));
            Uri uri = browser[0].getData();
            assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
            // The query is cleared, so only the path is compared.
            assertEquals(server.url() + "/mgsdk/h5pay", uri.buildUpon().clearQuery().build().toString());
            // The 60-diamond good costs 6.00, sent as "6".
            assertEquals("6", uri.getQueryParameter("money"));
            assertEquals("zhifubao", uri.getQueryParameter("from"));
            assertEquals("Tom & Jerry", uri.getQueryParameter("app_user_name"));
            assertFalse(server.app.payOrders.get(uri.getQueryParameter("app_order_id")).paid);
        } finally {
            // Putting back the sdk type and dropping the config again keeps later tests on the SDK
            // route.
            server.xy.payType = "sdk";
            forgetPayConfig();
        }
    }

    @Test
    public void cardRulesMustBeAcceptedBeforeBuying() throws Exception {
        RechargeActivity recharge = openRecharge();
        cell(recharge.findViewById(R.id.listRecycleView), "周卡").performClick();
        ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
        TextView button = confirm.findViewById(R.id.text_confirm);
        assertEquals("我已阅读周卡购买规则并同意遵守", text(confirm, R.id.rule_text));
        assertEquals("周卡", text(confirm, R.id.tv_brilliant));
        // The buy button starts disabled for a card.
        assertFalse(button.isEnabled());
        confirm.findViewById(R.id.rule_layout).performClick();
        assertTrue(button.isEnabled() && confirm.findViewById(R.id.rule_checked).isSelected());
        assertEquals("购买", button.getText().toString());
        // A second tap on the rules row un-accepts them, disabling the button and restoring its
        // label.
        confirm.findViewById(R.id.rule_layout).performClick();
        assertFalse(button.isEnabled());
        assertEquals("同意遵守后购买", button.getText().toString());
    }

    @Test
    public void payErrorOpensTheHelpPage() throws Exception {
        RechargeActivity recharge = openRecharge();
        cell(recharge.findViewById(R.id.listRecycleView), "60钻石").performClick();
        ActivityController<ConfirmOrderActivity> controller = started(ConfirmOrderActivity.class);
        pay(controller.get(), "swiftpassalipayh5xyy");
        // Answering that paying went wrong opens the terms page and finishes the confirm screen.
        paidDialog(controller, false);
        WebActivity web = next(WebActivity.class);
        assertEquals("协议和条款", text(web, R.id.title));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void claimingAnOwnedCardMarksItClaimedAndTellsTheMainScreen() throws Exception {
        main = signIn();
        // Two cards are owned, so a claimable cell exists before the panel opens.
        ownCard("20");
        ownCard("30");
        RechargeActivity recharge = panel(R.id.recharge, RechargeActivity.class);
        RecyclerView list = recharge.findViewById(R.id.listRecycleView);
        // The main screen's marker is hidden before the claim and must show after it.
        assertFalse(main.findViewById(R.id.drawBrilliant).isShown());
        cell(list, "周卡").performClick();
        assertTrue(until(() -> "已领取".equals(text(cell(list, "周卡"), R.id.recharge_cost)), 5000));
        assertEquals("已领取50钻石", text(cell(list, "周卡"), R.id.recharge_info));
        assertFalse(cell(list, "周卡").findViewById(R.id.recharge_cost).isEnabled());
        // Claiming adds the card's 50 daily diamonds to the user's 60, which makes 110.
        assertEquals(110, user().brilliant);
        assertTrue(until(() -> main.findViewById(R.id.drawBrilliant).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void historyPagesByDayAndCopiesAnAmount() throws Exception {
        main = signIn();
        // Base time is local 20:05; logs follow every six hours back, newest first.
        long base = LocalDateTime.of(2026, 1, 10, 20, 5).atZone(ZoneId.systemDefault()).toEpochSecond();
        // Going back six hours at a time gives 20:05, 14:05, 08:05 and 02:05 for i=0..3 on the
        // base day; i=4..7 and i=8..11 repeat those times on the two days before.
        for (int i = 0; i < 12; i++) recharged(user(), "充值" + i, "+" + i, base - i * 6 * 3600);
        RechargeActivity recharge = panel(R.id.recharge, RechargeActivity.class);
        recharge.findViewById(R.id.title_right_text).performClick();
        RechargeHistoryActivity history = next(RechargeHistoryActivity.class);
        shot(history, "recharge_history");
        RecyclerView list = history.findViewById(R.id.recycleView);
        // The first page holds 10 of the 12 logs.
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 1 is six hours before the base, so 20:05 becomes 14:05.
        assertEquals("2026-01-10 14:05", text(row(list, 1), R.id.recharge_time));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_line).getVisibility());
        // Row 3 (02:05) is the last of its day, so its divider is hidden; row 1 has a same-day row
        // after it and keeps its divider.
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.item_line).getVisibility());
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 3);
        list.getAdapter().bindViewHolder(holder, 1); // the row without its divider reused for a same-day one
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_line).getVisibility());

        // A pull from the bottom loads the next page and appends it, so the count rises to 12.
        pull(history.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(until(() -> list.getAdapter().getItemCount() == 12, 5000));
        assertEquals("充值11", text(row(list, 11), R.id.recharge_name));
        // Row 9 ended the first page, but row 10 falls on the same day, so once page two arrives
        // it must show its divider.
        assertEquals(View.VISIBLE, row(list, 9).findViewById(R.id.item_line).getVisibility());

        // A long press on the amount copies it and shows a toast.
        row(list, 2).findViewById(R.id.recharge_num).performLongClick();
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clearingEmptiesTheHistory() throws Exception {
        main = signIn();
        // One log is enough to make the clear dialog appear.
        recharged(user(), "60钻石", "+60", System.currentTimeMillis() / 1000);
        RechargeHistoryActivity history = openHistory();
        history.findViewById(R.id.title_right_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要清空所有消费记录吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> history.findViewById(R.id.go_to_catch_layout).isShown(), 5000));
        assertEquals("无充值记录", text(history, R.id.go_to_catch_layout));
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        assertTrue(user().recharges.isEmpty());
        settle(2100); // the app shows one toast per 2 s
        // With the history empty, the clear button shows a toast instead of the dialog.
        history.findViewById(R.id.title_right_text).performClick();
        assertEquals("无充值记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedClearShowsTheServersMessage() throws Exception {
        main = signIn();
        recharged(user(), "60钻石", "+60", System.currentTimeMillis() / 1000);
        RechargeHistoryActivity history = openHistory();
        AppApi.User user = user();
        // The server rejects this token, so the clear fails.
        user.token = "expired";
        history.findViewById(R.id.title_right_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The failed clear leaves the server's log in place.
        assertEquals(1, user.recharges.size());
    }

    @Test
    public void openingTheChestSpendsCoinsAndShowsThePrize() throws Exception {
        main = signIn();
        // 100 gold is enough for two opens at 50 each.
        user().gold = 100;
        DrawChestActivity chest = panel(R.id.userinfo_gold_chest, DrawChestActivity.class);
        assertTrue(until(() -> "100".equals(text(chest, R.id.coin_num)), 5000));
        // The user's diamonds are 60 before any change.
        assertEquals("60", text(chest, R.id.diamond_num));
        assertEquals("50", text(chest, R.id.start_tv));
        assertEquals("每次开启消耗50金币", text(chest, R.id.tv_time_c));
        chest.findViewById(R.id.open_linear).performClick();
        // Each poll calls later(100) so the opening sequence can move on until the result text
        // shows.
        assertTrue(until(() -> {
            later(100);
            return chest.findViewById(R.id.tv_result).isShown();
        }, 10000));
        // Further time passes before the screenshot and checks.
        later(1500);
        shot(chest, "draw_chest");
        assertEquals("获得20金币", text(chest, R.id.tv_result));
        assertTrue(((ImageView) chest.findViewById(R.id.image_chest)).getDrawable() instanceof GifDrawable);
        // 100 gold, minus 50 to open, plus the 20 won, makes 70.
        assertEquals("70", text(chest, R.id.coin_num));
        assertEquals(70, user().gold);
    }

    @Test
    public void noOpensLeftSaysSo() throws Exception {
        main = signIn();
        DrawChestActivity chest = panel(R.id.userinfo_gold_chest, DrawChestActivity.class);
        // The user has no gold here.
        assertTrue(until(() -> "0".equals(text(chest, R.id.coin_num)), 5000));
        chest.findViewById(R.id.open_linear).performClick();
        assertEquals("今天的机会已用完!", ShadowToast.getTextOfLatestToast());
        // After the toast the open button no longer takes clicks.
        assertFalse(chest.findViewById(R.id.open_linear).isClickable());
    }

    @Test
    public void aFailedOpenCanBeTriedAgain() throws Exception {
        main = signIn();
        user().gold = 100;
        DrawChestActivity chest = panel(R.id.userinfo_gold_chest, DrawChestActivity.class);
        assertTrue(until(() -> "100".equals(text(chest, R.id.coin_num)), 5000));
        // The server fails the draw endpoint by this name until the list is cleared.
        server.app.failing.add("getLottery_draw_draw");
        chest.findViewById(R.id.open_linear).performClick();
        assertTrue(until(() -> "服务器繁忙,请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        server.app.failing.clear();
        chest.findViewById(R.id.open_linear).performClick();
        // Reaching 70, the same as a single successful open, shows the failed attempt took no
        // gold.
        assertTrue(until(() -> user().gold == 70, 5000));
    }

    @Test
    public void aWholeNumberPriceIsPaidToo() throws Exception {
        AppApi.Good good = server.app.goods.get("101");
        // A price without decimals must still reach the SDK, as "6".
        good.cash = "6";
        try {
            RechargeActivity recharge = openRecharge();
            cell(recharge.findViewById(R.id.listRecycleView), "60钻石").performClick();
            assertEquals("6", pay(started(ConfirmOrderActivity.class).get(), "swiftpassalipayh5xyy").get("pay_rmb"));
        } finally {
            // Put back so other tests see the usual price.
            good.cash = "6.00";
        }
    }

    @Test
    public void theHistoryScrollsAndListsOnceWhilePullsFromTheTopWait() throws Exception {
        main = signIn();
        // Twelve logs an hour apart, so a second page exists.
        for (int i = 0; i < 12; i++) recharged(user(), "充值" + i, "+" + i, System.currentTimeMillis() / 1000 - i * 3600);
        RechargeHistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recycleView);
        assertTrue(until(() -> list.getAdapter().getItemCount() == 10, 5000));
        // A top pull, then a scroll, then a second top pull before the first answer arrives.
        pull(history.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP);
        list.scrollBy(0, list.getHeight());
        pull(history.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP); // again, before the answer
        // Top pulls replace the list instead of appending, and the second pull must not add
        // another page.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 10, 5000));
        // Extra time lets any late answer arrive before the final count.
        settle(300);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    private RechargeActivity openRecharge() throws Exception {
        // Sets main, which panel() needs.
        main = signIn();
        return panel(R.id.recharge, RechargeActivity.class);
    }

    private RechargeHistoryActivity openHistory() throws Exception {
        // The title's right-hand button on the recharge screen opens the history.
        panel(R.id.recharge, RechargeActivity.class).findViewById(R.id.title_right_text).performClick();
        return next(RechargeHistoryActivity.class);
    }

    /** The main screen's user panel, then the panel's item id. */
    private <T extends Activity> T panel(int id, Class<T> type) {
        // Opens the user panel and waits until the item is shown.
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> main.findViewById(id).isShown(), 5000));
        // Gives the panel time before its item is clicked.
        later(500);
        main.findViewById(id).performClick();
        return next(type);
    }

    private static AppApi.User user() {
        // The server-side record of whoever is signed in, so tests can change the server-side
        // gold, cards and logs directly.
        return server.app.user(SharedPreferenceUtil.getInstance().getUserId());
    }

    private static void ownCard(String gId) {
        AppApi.Card card = new AppApi.Card();
        // Seven days left, so the card is still claimable.
        card.daysLeft = 7;
        user().cards.put(gId, card);
    }

    /** The next activity the app started, with its controller (to leave and come back). */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // An array lets the lambda keep the intent it found.
        Intent[] intent = new Intent[1];
        assertTrue(until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000));
        // Fails early if the app started a different screen.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup() takes the new screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent[0]).setup();
        // Registered so endScreens destroys it after the test.
        controllers.add(controller);
        settle(100);
        return controller;
    }

    /** The XY SDK keeps its config per process: drop it, so that the next init loads it anew. */
    private static void forgetPayConfig() throws Exception {
        // Clears the static config field by reflection.
        clearStatic(Class.forName("com.xy.xyyou.lib.XYPayCenter"), "config");
    }

    /**
     * Adds a log straight to the server user; the app only sees it on its next load.
     */
    private static void recharged(AppApi.User user, String title, String amount, long time) {
        AppApi.RechargeLog log = new AppApi.RechargeLog();
        log.title = title;
        log.brilliant = amount;
        log.u_time = time;
        user.recharges.add(log);
    }

    /** Confirms the order and waits for the SDK to reach the pay vendor; the XY order it made. */
    private static Map<String, String> pay(ConfirmOrderActivity confirm, String action) {
        // Phone state must be granted before confirming.
        phone(confirm);
        // The count before the click lets the wait detect the new vendor order.
        int before = server.xy.vendorOrders.size();
        confirm.findViewById(R.id.text_confirm).performClick();
        assertTrue(until(() -> server.xy.vendorOrders.size() > before, 10000));
        // The newest order is taken as the last value in the map's iteration order.
        Map<String, String> vendor = last(server.xy.vendorOrders);
        assertEquals(action, vendor.get("action"));
        // The XY order is found by the app order id the vendor received.
        return server.xy.xyOrders.get(vendor.get("app_order_id"));
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes sure a holder for the position is laid out.
        list.scrollToPosition(position);
        later(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the row is not on screen, so the test fails with its position.
        if (holder == null) throw new AssertionError("row " + position + " not shown");
        return holder.itemView;
    }

    /** The device's phone state, which the SDK's native pay route reads. */
    private static void phone(Activity activity) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    /** Back from paying: the "支付状态" dialog, answered "已完成支付" (true) or "支付出错". */
    private static void paidDialog(ActivityController<? extends Activity> controller, boolean paid) {
        // Pause, stop, restart and resume act out leaving for the pay page and coming back, which
        // is when the confirm screen shows its dialog.
        controller.pause().stop().restart().resume();
        settle(100);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(paid ? -1 : -2).performClick();
        settle(100);
    }

    private static void pull(SwipyRefreshLayout layout, SwipyRefreshLayoutDirection direction) throws Exception {
        // Calls the layout's private refresh listener directly, skipping the drag gesture.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(direction);
    }

    private static View cell(RecyclerView list, String name) {
        // Only laid-out children are searched, so a cell scrolled off screen is not found; the
        // short wait lets layout finish first.
        later(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.recharge_name))) return list.getChildAt(i);
        }
        // Fails naming the missing cell.
        throw new AssertionError("no cell " + name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <V> V last(Map<String, V> map) {
        V last = null;
        // Walks all values and keeps the final one; an empty map gives null.
        for (V v : map.values()) last = v;
        return last;
    }
}

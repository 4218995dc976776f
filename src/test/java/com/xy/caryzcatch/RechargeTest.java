package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.ConfirmOrderActivity;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.PayResultActivity;
import com.xy.caryzcatch.ui.RechargeActivity;
import com.xy.caryzcatch.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** Recharge, paying through the XY SDK, the pay result, consumption history and the chest. */
public class RechargeTest extends AppTest {
    private EmptyActivity main;

    @Test
    public void rechargeListsBannerAndGoodsByGroupAndReloads() throws Exception {
        RechargeActivity recharge = openRecharge();
        shot(recharge, "recharge");
        RecyclerView list = recharge.findViewById(R.id.listRecycleView);
        View week = cell(list, "周卡"), pack = cell(list, "300钻石"), big = cell(list, "1280钻石");
        assertEquals("￥ 30.00", text(week, R.id.recharge_cost));
        assertEquals("7天共450钻石", text(week, R.id.recharge_everyday));
        assertEquals("每日可领50钻石", text(week, R.id.recharge_info));
        assertEquals("多送\n30", text(pack, R.id.recharge_extra));
        assertEquals(0xFFFFCC49, ((CardView) week.findViewById(R.id.recharge_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFF3DDD62, ((CardView) pack.findViewById(R.id.recharge_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0xFFFFADB9, ((CardView) big.findViewById(R.id.recharge_card)).getCardBackgroundColor().getDefaultColor());
        RecyclerView banners = recharge.findViewById(R.id.bannerRecycleView);
        assertEquals(1, banners.getChildCount());

        ownCard("20");
        pull(recharge.findViewById(R.id.swipyRefreshLayout), SwipyRefreshLayoutDirection.TOP);
        assertTrue(until(() -> "领取".equals(text(cell(list, "周卡"), R.id.recharge_cost)), 5000));
        later(100);
        assertEquals(1, banners.getChildCount());
        assertEquals(1, ((ViewGroup) banners.getChildAt(0)).getChildCount());
    }

    @Test
    public void unpaidAlipayOrderEndsInPaymentFailed() throws Exception {
        RechargeActivity recharge = openRecharge();
        cell(recharge.findViewById(R.id.listRecycleView), "300钻石").performClick();
        ActivityController<ConfirmOrderActivity> controller = started(ConfirmOrderActivity.class);
        ConfirmOrderActivity confirm = controller.get();
        shot(confirm, "confirm_order");
        assertEquals("¥30.00", text(confirm, R.id.tv_money));
        assertEquals("300", text(confirm, R.id.tv_brilliant));
        assertFalse(confirm.findViewById(R.id.rule_layout).isShown());
        phone(confirm);
        confirm.findViewById(R.id.text_confirm).performClick();
        assertTrue(until(() -> !server.xy.vendorOrders.isEmpty() && "swiftpassalipayh5xyy".equals(last(server.xy.vendorOrders).get("action")), 10000));
        String orderNum = last(server.xy.xyOrders).get("app_order_id");
        assertEquals("30", last(server.xy.xyOrders).get("pay_rmb"));

        paidDialog(controller, true);
        PayResultActivity result = next(PayResultActivity.class);
        assertTrue(until(() -> "支付失败".equals(text(result, R.id.pay_status)), 5000));
        shot(result, "pay_result_unpaid");
        assertEquals("支付宝", text(result, R.id.pay_type));
        assertEquals("300钻石", text(result, R.id.pay_name));
        assertFalse(result.findViewById(R.id.pay_time_layout).isShown());
        assertFalse(server.app.payOrders.get(orderNum).paid);
    }

    // ------------------------------------------------------------------ helpers

    private RechargeActivity openRecharge() throws Exception {
        return fromPanel(R.id.recharge, RechargeActivity.class);
    }

    /** From the start to the user panel, then the panel's item id. */
    private <T extends Activity> T fromPanel(int id, Class<T> type) throws Exception {
        main = signIn();
        main.findViewById(R.id.user_info).performClick();
        assertTrue(until(() -> main.findViewById(id).isShown(), 5000));
        later(500);
        main.findViewById(id).performClick();
        return next(type);
    }

    private static AppApi.User user() {
        return server.app.user(SharedPreferenceUtil.getInstance().getUserId());
    }

    private static void ownCard(String gId) {
        AppApi.Card card = new AppApi.Card();
        card.daysLeft = 7;
        user().cards.put(gId, card);
    }

    /** The next activity the app started, with its controller (to leave and come back). */
    private static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent[] intent = new Intent[1];
        assertTrue(until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000));
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent[0]).setup();
        settle(100);
        return controller;
    }

    /** The device's phone state, which the SDK's native pay route reads. */
    private static void phone(Activity activity) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    /** Back from paying: the "支付状态" dialog, answered "已完成支付" (true) or "支付出错". */
    private static void paidDialog(ActivityController<? extends Activity> controller, boolean paid) {
        controller.pause().stop().restart().resume();
        settle(100);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(paid ? -1 : -2).performClick();
        settle(100);
    }

    private static void pull(SwipyRefreshLayout layout, SwipyRefreshLayoutDirection direction) throws Exception {
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(direction);
    }

    private static View cell(RecyclerView list, String name) {
        later(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.recharge_name))) return list.getChildAt(i);
        }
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
        for (V v : map.values()) last = v;
        return last;
    }
}

/*
 * Robolectric tests drive the gift box, shipping, exchange, order list, gift code and address
 * screens against an in-process fake server. Each test seeds that server's per-user data (gifts,
 * addresses, orders, diamonds) under the server.app lock before opening any screen. It then signs
 * in and taps through screens as a user would, waits on the UI with until, settle and later, and
 * checks both the views and the user record on the server. A monitor parcels the extras of every
 * started intent, and the default time zone is restored after each test. The helpers at the bottom
 * build seed records, reach screens, hand results back, and search view trees for rows, texts,
 * links and picker wheels.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.AddAddressActivity;
import com.xy.caryzcatch.ui.AddressActivity;
import com.xy.caryzcatch.ui.DollOrderActivity;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.ExchangeActivity;
import com.xy.caryzcatch.ui.GiftBoxActivity;
import com.xy.caryzcatch.ui.GiftCodeActivity;
import com.xy.caryzcatch.ui.OtherReasonActivity;
import com.xy.caryzcatch.ui.SendGiftActivity;
import com.xy.caryzcatch.ui.SettingSysActivity;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.util.AddressJsonTools;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.widget.UserInfoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class GiftBoxTest extends AppTest {

    /**
     * Android parcels an intent's extras when an activity starts; Robolectric keeps the sender's
     * objects, so the gift box clearing its selection after starting would empty the ids sent.
     */
    @Before
    public void parcelStartedIntents() {
        // The monitor is added before every test, so each activity started through the
        // instrumentation passes through it.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (intent.getExtras() != null) {
                    Parcel parcel = Parcel.obtain();
                    parcel.writeBundle(intent.getExtras());
                    // Rewinds so the bundle is read back from the start of what was just written.
                    parcel.setDataPosition(0);
                    // The extras become a fresh copy, so later changes to the sender's objects no
                    // longer reach the started screen.
                    intent.replaceExtras(parcel.readBundle(GiftBoxTest.class.getClassLoader()));
                    parcel.recycle();
                }
                // Returning null leaves the start unintercepted; the monitor only rewrites extras.
                return null;
            }
        });
    }

    /**
     * Captured when JUnit builds the instance for a test, before that test moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void zoneBack() {
        // Restores the zone so the Asia/Shanghai setting of one test cannot leak into the next.
        TimeZone.setDefault(zone);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void giftBoxShowsWonDollsAndCountsTheSelection() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the time left is no date
        EmptyActivity main = signIn();
        // Server times are in whole seconds.
        long now = System.currentTimeMillis() / 1000;
        // Seed data is changed while holding the fake server's lock.
        synchronized (server.app) {
            List<AppApi.Gift> gifts = user().gifts;
            // Two days plus ten minutes, shown as 02 days; the ten minutes keep it above the
            // boundary while the test runs.
            gifts.get(0).expires = now + 2 * 86400 + 600;
            // Five hours plus ten minutes, shown as 05 hours.
            gifts.get(1).expires = now + 5 * 3600 + 600;
            AppApi.Gift g = new AppApi.Gift();
            g.sh_id = "H1";
            g.toy_id = "T3";
            g.toy_name = "哆啦A梦";
            g.front_cover = "";
            g.exchange = "125";
            g.create_time = now;
            // Thirty minutes plus five seconds; the regex on its row lets 00 to 05 seconds remain,
            // allowing for time passing.
            g.expires = now + 30 * 60 + 5;
            gifts.add(g);
        }
        // Three dolls now: the two the user already had plus H1.
        GiftBoxActivity box = giftBox(main, 3);
        shot(box, "giftbox");
        // Newest first; the delivery time left counts days, hours, or minutes and seconds.
        String newest = texts(row(box, 0));
        assertTrue(newest, newest.contains("哆啦A梦") && newest.contains("125") && newest.contains("抓取时间："));
        assertTrue(newest, Pattern.compile("配送时效：还剩30分0[0-5]秒").matcher(newest).find());
        assertTrue(texts(row(box, 1)), texts(row(box, 1)).contains("小熊维尼") && texts(row(box, 1)).contains("配送时效：还剩 02 天"));
        assertTrue(texts(row(box, 2)), texts(row(box, 2)).contains("皮卡丘") && texts(row(box, 2)).contains("配送时效：还剩 05 小时"));

        View send = box.findViewById(R.id.gift_box_send), selectAll = box.findViewById(R.id.gift_box_select_layout);
        // With nothing selected, both send and exchange are disabled.
        assertTrue(!send.isEnabled() && !box.findViewById(R.id.gift_box_exchange).isEnabled());
        row(box, 1).performClick();
        assertEquals("已选(1)", text(box, R.id.gift_box_select_num));
        assertTrue(send.isEnabled() && box.findViewById(R.id.gift_box_exchange).isEnabled());
        // From a partial selection, the first tap on select-all clears it: the label falls back to
        // 全选 and send is disabled. The second tap selects all three.
        selectAll.performClick();
        assertEquals("全选", text(box, R.id.gift_box_select_num));
        assertTrue(!send.isEnabled());
        selectAll.performClick();
        assertEquals("已选(3)", text(box, R.id.gift_box_select_num));

        // The title's right text opens the order list.
        box.findViewById(R.id.title_right_text).performClick();
        next(DollOrderActivity.class);
    }

    @Test
    public void shipsADollToAChosenAddressWithARemark() throws Exception {
        EmptyActivity main = signIn();
        synchronized (server.app) {
            // Each seeded address gets the id "A" plus its phone.
            address("张三", "13800000001", "北京市", "北京市", "东城区", "长安街1号");
            address("李四", "13800000002", "新疆维吾尔自治区", "乌鲁木齐市", "天山区", "解放路2号");
        }
        GiftBoxActivity box = giftBox(main, 2);
        row(box, 0).performClick();
        box.findViewById(R.id.gift_box_send).performClick();
        SendGiftActivity send = next(SendGiftActivity.class);
        // The user starts with 60 diamonds, and the freight to the first address is 10.
        until(() -> text(send, R.id.my_diamond).equals("60"), 5000);
        assertEquals("10", text(send, R.id.diamond_cost));
        assertEquals("北京市北京市东城区长安街1号", text(send, R.id.owner_address));
        assertTrue(texts(row(send.findViewById(R.id.recycleView), 0)).contains("小熊维尼"));

        // Another address: the freight is asked again.
        send.findViewById(R.id.owner_address_layout).performClick();
        // Peeked, not taken, so next() still finds the intent; returnTo needs it as the request
        // that the result answers.
        Intent request = shadowOf(app()).peekNextStartedActivity();
        AddressActivity choose = next(AddressActivity.class);
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 2, 5000);
        row(list, 1).performClick();
        returnTo(send, request, choose);
        // Choosing the Xinjiang address makes the screen ask for freight again, now 20.
        until(() -> text(send, R.id.diamond_cost).equals("20"), 5000);
        assertEquals("姓名：李四  联系电话：13800000002", text(send, R.id.owner_info));

        send.findViewById(R.id.remark_layout).performClick();
        request = shadowOf(app()).peekNextStartedActivity();
        OtherReasonActivity remark = next(OtherReasonActivity.class);
        ((EditText) remark.findViewById(R.id.reason)).setText("周末送");
        remark.findViewById(R.id.title_right_text).performClick();
        returnTo(send, request, remark);
        assertEquals("周末送", text(send, R.id.remark));

        // Called before each action whose toast is read afterwards.
        toastsSettle();
        send.findViewById(R.id.send).performClick();
        until(send::isFinishing, 5000);
        assertEquals("订单创建成功", ShadowToast.getTextOfLatestToast());
        // 60 diamonds minus the 20 freight leaves 40.
        assertEquals(40, user().brilliant);
        // Event 11: the gift box reloads without the shipped doll.
        until(() -> box.<RecyclerView>findViewById(R.id.recycleView).getAdapter().getItemCount() == 1, 5000);
        assertTrue(texts(row(box, 0)).contains("皮卡丘"));
    }

    @Test
    public void shippingIsRefusedWithoutAnAddress() throws Exception {
        SendGiftActivity send = sendOneDoll(signIn());
        // No address was seeded, so the empty-address view shows.
        assertEquals(View.VISIBLE, send.findViewById(R.id.empty_address).getVisibility());
        toastsSettle();
        send.findViewById(R.id.send).performClick();
        assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(user().orders.isEmpty());
    }

    @Test
    public void shippingIsRefusedWithTooFewDiamonds() throws Exception {
        EmptyActivity main = signIn();
        synchronized (server.app) {
            address("张三", "13800000001", "北京市", "北京市", "东城区", "长安街1号");
            // Five diamonds is below the freight of 10 that the shipping test shows for this
            // Beijing address.
            user().brilliant = 5;
        }
        SendGiftActivity send = sendOneDoll(main);
        toastsSettle();
        send.findViewById(R.id.send).performClick();
        assertEquals("钻石不足，无法寄送", ShadowToast.getTextOfLatestToast());
        assertTrue(user().orders.isEmpty());
    }

    @Test
    public void exchangesDollsForDiamonds() throws Exception {
        GiftBoxActivity box = giftBox(signIn(), 2);
        // Select-all with nothing selected picks both dolls.
        box.findViewById(R.id.gift_box_select_layout).performClick();
        box.findViewById(R.id.gift_box_exchange).performClick();
        ExchangeActivity exchange = next(ExchangeActivity.class);
        // The two dolls are worth 250 together; 60 held plus 250 gives 310.
        until(() -> text(exchange, R.id.after_exchange).equals("310"), 5000);
        shot(exchange, "exchange");
        assertEquals("250", text(exchange, R.id.all_exchange_diamond));
        assertEquals("60", text(exchange, R.id.my_diamond));

        toastsSettle();
        exchange.findViewById(R.id.exchange).performClick();
        until(exchange::isFinishing, 5000);
        assertEquals("订单创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(310, user().brilliant);
        // The new order has type 2, the exchange type that order() also uses.
        assertEquals(2, user().orders.get(0).order_type);
        // The box is empty now and offers to go and catch one.
        until(() -> box.findViewById(R.id.go_to_catch_layout).getVisibility() == View.VISIBLE, 5000);
        clickLink(box.findViewById(R.id.go_to_catch), "试试");
        next(EmptyActivity.class);
        assertTrue(box.isFinishing());
    }

    @Test
    public void ordersPageRefreshAndCopyTheNumber() throws Exception {
        EmptyActivity main = signIn();
        synchronized (server.app) {
            // Prepending from 12 down to 1 leaves the orders as 1 to 12, with order 1, the only
            // exchange, first.
            for (int i = 12; i >= 1; i--) order(i, i == 1 ? 2 : 1);
        }
        DollOrderActivity orders = settingsItem(main, R.id.click_rela_doll_form, DollOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // Ten orders from the first page plus three rows that are not orders.
        until(() -> list.getAdapter().getItemCount() == 10 + 3, 5000);
        shot(orders, "orders");
        // Row 0 is the empty header: order 1 is an exchange, order 2 a shipment with its courier.
        View exchanged = row(list, 1), shipped = row(list, 2);
        assertEquals("已兑换", text(exchanged, R.id.tv_order_status));
        assertEquals("总计 250", text(exchanged, R.id.tv_total_count));
        assertEquals(View.GONE, exchanged.findViewById(R.id.tv_express_number).getVisibility());
        assertEquals("已配送", text(shipped, R.id.tv_order_status));
        assertEquals("顺丰速运 SF0002", text(shipped, R.id.tv_express_number));

        // Long-pressing the order number copies it to the clipboard.
        shipped.findViewById(R.id.tv_order_number).performLongClick();
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("D0002", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Pulled again after order 1 became a shipment: its reused row shows the courier too.
        synchronized (server.app) {
            // orders.get(0) is order 1, now turned into a shipment.
            user().orders.get(0).order_type = 1;
        }
        orders.onRefresh();
        until(() -> "已配送".equals(text(row(list, 1), R.id.tv_order_status)), 5000);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_express_number).getVisibility());

        // Scrolling to the end loads the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        later(100);
        until(() -> list.getAdapter().getItemCount() == 12 + 3, 5000);
    }

    @Test
    public void giftCodeIsExchangedAndAnEmptyOneRefused() throws Exception {
        GiftCodeActivity code = settingsItem(signIn(), R.id.click_rela_giftCode, GiftCodeActivity.class);
        toastsSettle();
        code.findViewById(R.id.tv_exchange).performClick();
        assertEquals("福利码不能为空", ShadowToast.getTextOfLatestToast());

        toastsSettle();
        EditText edit = code.findViewById(R.id.edit_code);
        edit.setText("WELCOME");
        code.findViewById(R.id.tv_exchange).performClick();
        until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A successful exchange clears the field.
        assertEquals("", edit.getText().toString());
        // 60 held plus the code's 50 gives 110.
        assertEquals(110, user().brilliant);
    }

    @Test
    public void addsAnAddressPastTheFieldChecks() throws Exception {
        EmptyActivity main = signIn();
        // The null type means open() below takes the started intent itself, so the controller is
        // kept for pause and resume.
        settingsItem(main, R.id.click_rela_address, null);
        ActivityController<AddressActivity> listC = open(AddressActivity.class);
        AddressActivity list = listC.get();
        // With no addresses, the list shows its add prompt.
        until(() -> list.findViewById(R.id.go_to_add_layout).getVisibility() == View.VISIBLE, 5000);
        AddAddressActivity add;
        Dialog before = ShadowDialog.getLatestDialog();
        // The AddressJsonTools instance's lock is held across these steps. The area tap inside
        // must open no dialog, checked by the latest dialog staying the same object.
        synchronized (AddressJsonTools.getInstance()) {
            // The area data is still being read: a tap on the area opens no picker yet.
            clickLink(list.findViewById(R.id.go_to_add), "添加");
            add = next(AddAddressActivity.class);
            add.findViewById(R.id.click_rela_area).performClick();
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        // After the lock is released, time is given for the area data to become ready.
        settle(300);
        EditText receiver = add.findViewById(R.id.edit_receiver), phone = add.findViewById(R.id.edit_phone),
                detail = add.findViewById(R.id.edit_address_detail);
        View save = add.findViewById(R.id.tv_save);

        // Each empty field is refused in turn.
        save.performClick();
        assertEquals(add.getString(R.string.toast_received_error), String.valueOf(receiver.getError()));
        receiver.setText("王五");
        save.performClick();
        assertEquals(add.getString(R.string.toast_phone_error), String.valueOf(phone.getError()));
        phone.setText("13900000003");
        // A three-character detail is refused below, while the eight-character one set later
        // passes.
        detail.setText("科技路");
        save.performClick();
        assertEquals(add.getString(R.string.toast_detail_address_error), String.valueOf(detail.getError()));
        detail.setText("科技园科技路3号");
        save.performClick();
        // With every field filled but no area chosen, the refusal comes as a toast rather than a
        // field error.
        assertEquals(add.getString(R.string.toast_area_error), ShadowToast.getTextOfLatestToast());
        assertTrue(user().addresses.isEmpty());

        // The three-level picker: 广东省, then its second city and that city's third area.
        add.findViewById(R.id.click_rela_area).performClick();
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        NumberPicker[] wheels = wheels(picker);
        // Zero-based indices pick the third province, its second city and that city's third area,
        // which the assertion below shows to be 广东省-深圳市-南山区.
        spin(wheels[0], 2);
        spin(wheels[1], 1);
        spin(wheels[2], 2);
        // Confirms with the dialog's sure button, found by its label.
        clickText(picker, add.getString(R.string.setting_sure));
        assertEquals("广东省-深圳市-南山区", text(add, R.id.tv_area));

        save.performClick();
        until(add::isFinishing, 5000);
        assertEquals(add.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list makes it show the new address, as the count wait shows.
        listC.pause().resume();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        until(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals("广东省深圳市南山区科技园科技路3号", text(row(rows, 0), R.id.item_tv_address));
        // Once an address exists, the add prompt is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.go_to_add_layout).getVisibility());
    }

    @Test
    public void editsAndDeletesAnAddress() throws Exception {
        EmptyActivity main = signIn();
        synchronized (server.app) {
            address("张三", "13800000001", "北京市", "北京市", "东城区", "长安街1号");
        }
        settingsItem(main, R.id.click_rela_address, null);
        ActivityController<AddressActivity> listC = open(AddressActivity.class);
        RecyclerView rows = listC.get().findViewById(R.id.recyclerView);
        until(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals("张三  13800000001", text(row(rows, 0), R.id.item_tv_name_phone));

        row(rows, 0).findViewById(R.id.iv_click_edit).performClick();
        AddAddressActivity edit = next(AddAddressActivity.class);
        // The edit form opens filled with the stored area.
        assertEquals("北京市-北京市-东城区", text(edit, R.id.tv_area));
        ((EditText) edit.findViewById(R.id.edit_phone)).setText("13800000009");
        edit.findViewById(R.id.tv_save).performClick();
        until(edit::isFinishing, 5000);
        listC.pause().resume();
        until(() -> rows.getAdapter().getItemCount() == 1 && text(row(rows, 0), R.id.item_tv_name_phone).equals("张三  13800000009"), 5000);

        row(rows, 0).findViewById(R.id.iv_click_edit).performClick();
        AddAddressActivity delete = next(AddAddressActivity.class);
        // On the edit form, the title's right text asks to delete.
        delete.findViewById(R.id.title_right_text).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(delete.getString(R.string.toast_are_you_sure_delete_address), shadowOf(confirm).getMessage().toString());
        toastsSettle();
        // The positive button confirms the deletion.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(delete::isFinishing, 5000);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        assertTrue(user().addresses.isEmpty());
        listC.pause().resume();
        until(() -> listC.get().findViewById(R.id.go_to_add_layout).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void aFailedOrdersPageIsAskedForAgain() throws Exception {
        EmptyActivity main = signIn();
        synchronized (server.app) {
            for (int i = 12; i >= 1; i--) order(i, 1);
        }
        DollOrderActivity orders = settingsItem(main, R.id.click_rela_doll_form, DollOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 10 + 3, 5000);
        // The fake server fails getDollOrderList while the second page is requested, so that page
        // does not arrive.
        server.app.failing.add("getDollOrderList");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        later(100);
        // Waits out the failed request before the server works again.
        settle(1000);
        server.app.failing.clear();
        list.scrollBy(0, -100000); // up and back down: the load-more row comes back
        later(100);
        list.scrollBy(0, 100000);
        later(100);
        // The retried page brings the total to twelve orders plus three.
        assertTrue(until(() -> list.getAdapter().getItemCount() == 12 + 3, 5000));
    }

    @Test
    public void exchangeDividersAreLevelStrips() throws Exception {
        GiftBoxActivity box = giftBox(signIn(), 2);
        box.findViewById(R.id.gift_box_select_layout).performClick();
        box.findViewById(R.id.gift_box_exchange).performClick();
        ExchangeActivity exchange = next(ExchangeActivity.class);
        RecyclerView list = exchange.findViewById(R.id.recycleView);
        // Two dolls give two laid-out child rows.
        assertTrue(until(() -> list.getChildCount() == 2, 5000));
        Bitmap drawn = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));
        // A point 30 units below the first row's bottom, converted by TextUtil for height, where
        // the divider should lie.
        int y = list.getChildAt(0).getBottom() + TextUtil.getPx(30, TextUtil.Orientation.Height);
        int line = exchange.getColor(R.color.line);
        // Both ends inside the padding must have the line colour, so the divider spans the full
        // width at that one height.
        assertEquals(line, drawn.getPixel(list.getPaddingLeft(), y));
        assertEquals(line, drawn.getPixel(list.getWidth() - list.getPaddingRight() - 1, y));
    }

    @Test
    public void overlappingReloadsListEachDollOnceAndNoRemarkSendsNone() throws Exception {
        EmptyActivity main = signIn();
        synchronized (server.app) {
            address("张三", "13800000001", "北京市", "北京市", "东城区", "长安街1号");
        }
        GiftBoxActivity box = giftBox(main, 2);
        // Two reloads before either answers: the dolls are listed once.
        for (int i = 0; i < 2; i++) EventBusManager.getInstance().getGlobalEventBus().post(new EventBusMode().setType(EventBusMode.GIFTREFREASH));
        settle(500);
        // Still two: the second reload does not append another copy of the dolls.
        assertEquals(2, box.<RecyclerView>findViewById(R.id.recycleView).getAdapter().getItemCount());

        row(box, 0).performClick();
        box.findViewById(R.id.gift_box_send).performClick();
        SendGiftActivity send = next(SendGiftActivity.class);
        until(() -> text(send, R.id.my_diamond).length() > 0, 5000);
        // Sent without entering a remark.
        send.findViewById(R.id.send).performClick();
        assertTrue(until(send::isFinishing, 5000));
        // With no remark, the order's remark is the empty string.
        assertEquals("", user().orders.get(0).remark);
    }

    // ------------------------------------------------------------------ helpers

    private static AppApi.User user() {
        // The fake server's record for the user id stored at sign-in.
        return server.app.user(SharedPreferenceUtil.getInstance().getUserId());
    }

    private static void address(String name, String phone, String province, String city, String county, String detailed) {
        AppApi.Address a = new AppApi.Address();
        // The phone-based id keeps addresses distinct as long as their phones differ.
        a.address_id = "A" + phone;
        a.name = name;
        a.phone = phone;
        a.province = province;
        a.city = city;
        a.county = county;
        a.detailed = detailed;
        user().addresses.add(a);
    }

    /** Order number D000n; type 1 shipped by a courier, type 2 exchanged for 250 diamonds. */
    private static void order(int n, int type) {
        AppApi.DollOrder o = new AppApi.DollOrder();
        // Padded to four digits: n = 2 gives O0002, D0002 and SF0002.
        o.ord_id = String.format("O%04d", n);
        o.order_num = String.format("D%04d", n);
        o.order_type = type;
        // convert_num is 1 for a shipment and 250 for an exchange.
        o.convert_num = type == 1 ? "1" : "250";
        o.create_time = String.valueOf(System.currentTimeMillis() / 1000);
        // Map.of gives an immutable map; copying it into a LinkedHashMap makes it mutable.
        o.express = new LinkedHashMap<>(Map.of("order_id", o.ord_id, "ex_name", "顺丰速运", "outlay", "10",
                "ex_num", String.format("SF%04d", n), "status", "1"));
        o.toy_info.add(new LinkedHashMap<>(Map.of("toy_id", "T1", "order_id", o.ord_id, "exchange", "100",
                "toy_name", "小熊维尼", "front_cover", "")));
        // Prepended, so the last order added ends up first.
        user().orders.add(0, o);
    }

    private static GiftBoxActivity giftBox(EmptyActivity main, int dolls) {
        main.findViewById(R.id.gift_box).performClick();
        GiftBoxActivity box = next(GiftBoxActivity.class);
        RecyclerView list = box.findViewById(R.id.recycleView);
        // Waits until the box lists exactly the expected number of dolls.
        until(() -> list.getAdapter().getItemCount() == dolls, 5000);
        return box;
    }

    private static SendGiftActivity sendOneDoll(EmptyActivity main) {
        // A signed-in user starts with two dolls, as giftBox(main, 2) expects.
        GiftBoxActivity box = giftBox(main, 2);
        row(box, 0).performClick();
        box.findViewById(R.id.gift_box_send).performClick();
        SendGiftActivity send = next(SendGiftActivity.class);
        // Waits for both the balance and the doll list's adapter, so callers can tap send at once.
        until(() -> text(send, R.id.my_diamond).length() > 0 && send.<RecyclerView>findViewById(R.id.recycleView).getAdapter() != null, 5000);
        return send;
    }

    /** The user panel, its settings button, then one settings row (null type: the caller opens it). */
    private static <T extends Activity> T settingsItem(EmptyActivity main, int item, Class<T> type) {
        main.findViewById(R.id.user_info).performClick();
        UserInfoView panel = main.findViewById(R.id.userInfo_view);
        // The settings button is tapped only after the panel reports it is shown.
        until(panel::shown, 5000);
        main.findViewById(R.id.setting).performClick();
        SettingSysActivity settings = next(SettingSysActivity.class);
        settings.findViewById(item).performClick();
        return type == null ? null : next(type);
    }

    /** Like next(), keeping the controller so that the screen can be paused and resumed. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000);
        // Fails if a different screen was started.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent[0]).setup();
        settle(100);
        return c;
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    private static void returnTo(Activity caller, Intent request, Activity callee) {
        assertTrue(callee.isFinishing());
        // Passes the callee's result code and data to the caller as the answer to request.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle(100);
    }

    private static View row(GiftBoxActivity box, int position) {
        return row(box.findViewById(R.id.recycleView), position);
    }

    private static View row(RecyclerView list, int position) {
        // later(50) lets layout catch up first; the holder is null for a row that is not laid out,
        // and the assertion reports its position.
        later(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String texts(View v) {
        // Each TextView, EditText included, adds its text followed by "|"; views that are neither
        // text nor groups add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void clickLink(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(word);
        // Only spans overlapping the first occurrence of the word are looked at.
        ClickableSpan[] spans = text.getSpans(at, at + word.length(), ClickableSpan.class);
        assertTrue("no link on " + word, spans.length > 0);
        // Only the first matching span is clicked, then the UI is given time to settle.
        spans[0].onClick(view);
        settle(100);
    }

    private static void clickText(View root, String label) {
        // contentEquals compares with the CharSequence directly, so styling spans in the label do
        // not matter.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            // The search goes on after a match, so every TextView with the label is clicked.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), label);
        }
    }

    private static NumberPicker[] wheels(ViewGroup root) {
        java.util.List<NumberPicker> found = new java.util.ArrayList<>();
        collectWheels(root, found);
        // Exactly three wheels, in depth-first order: province, city, area.
        assertEquals(3, found.size());
        return found.toArray(new NumberPicker[0]);
    }

    private static void collectWheels(View v, java.util.List<NumberPicker> found) {
        if (v instanceof NumberPicker) found.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** Turns a wheel as a finger would: its listener hears the change. */
    private static void spin(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        // setValue alone does not call the change listener, so it is called here with the old and
        // new values.
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }
}

/*
 * Drives the game room screen end to end under Robolectric, against the server object held by
 * AppTest. Each test signs in, opens a series tile and a machine from its detail grid, then builds
 * GameActivity from the intent the grid started. Tests act through taps, held buttons and raw
 * touch events, and advance the main looper in one-second steps. They check both the screen and
 * the server's recorded plays, gifts, moves, reports, device players and viewer counts. Sockets
 * opened for other players and the room's controller live for one test; @After closes those
 * sockets and resets every device's player and state so each test starts from the same machine
 * layout.
 */
package com.xy.caryzcatch;

import static com.xy.caryzcatch.MachineListTest.hold;
import static com.xy.caryzcatch.MachineListTest.press;
import static com.xy.caryzcatch.MachineListTest.row;
import static com.xy.caryzcatch.MachineListTest.socketLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.CommonDetailsActivity;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.GameActivity;
import com.xy.caryzcatch.ui.OtherReasonActivity;
import com.xy.caryzcatch.ui.OtherUserInfoActivity;
import com.xy.caryzcatch.ui.RechargeActivity;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocket;

/** The game room, from a machine tile, with the stand-in server and its game socket. */
public class GameRoomTest extends AppTest {
    /**
     * Sockets opened for other players through MachineListTest.otherPlayerTakes; restore closes
     * each one with the normal-closure code 1000.
     */
    private final List<WebSocket> sockets = new ArrayList<>();
    /**
     * Controller of the room built by enter; tests use it to pause, stop and destroy the room so
     * that leaving the room can be checked on the server.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void freshSocket() throws Exception {
        MachineListTest.dropController();
    }

    @After
    public void restore() throws Exception {
        for (WebSocket ws : sockets) ws.close(1000, null);
        MachineListTest.dropController();
        // Holds server.app's monitor for the whole reset, so server code synchronizing on the same
        // object sees the devices either before or after it, never half reset.
        synchronized (server.app) {
            for (AppApi.Device d : server.app.devices.values()) {
                d.player = null;
                // D3003 goes back to state 3 and every other device to state 1.
                // sameToyPanelSwitchesRoomsAndTracksFreeMachines reads 3 as maintenance and 1 as
                // free, so its D3001 room starts with exactly one free machine.
                d.state = d.device_id.equals("D3003") ? 3 : 1;
            }
        }
    }

    /**
     * Reads a view's current text by id. The cast fails with ClassCastException if the id names a
     * view that is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Seconds pass on the main looper, one at a time, with the socket's answers let in. */
    static void seconds(int n) {
        // Each second is a 1000 ms later step followed by settle(30), so socket replies to that
        // second's timers are handled before the next tick. seconds(3) therefore covers a 3-2-1
        // countdown.
        for (int i = 0; i < n; i++) {
            later(1000);
            settle(30);
        }
    }

    /** Sign in, let the socket log in (unless `online` is false), open series `tile`, tap machine `machine`. */
    private GameActivity enter(boolean online, int tile, int machine) throws Exception {
        // When online is false the socket is never logged in, which
        // startWithoutALoggedInSocketIsRefused relies on.
        EmptyActivity main = signIn();
        if (online) socketLoggedIn();
        row(main.findViewById(R.id.recyclerView_series), tile).performClick();
        CommonDetailsActivity grid = next(CommonDetailsActivity.class);
        // The grid fills from the server after it opens, so its rows are waited for before one is
        // tapped.
        until(() -> grid.mRv.getAdapter().getItemCount() > 0, 10000);
        row(grid.mRv, machine).performClick();
        // A one-element array lets the lambda passed to until store the intent it finds, because
        // locals captured by a lambda must be effectively final.
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000);
        assertEquals(GameActivity.class.getName(), intent[0].getComponent().getClassName());
        // The room is built from the grid's own intent, so it gets deviceId and the other extras
        // the grid set. setup takes it through create, start, resume and visible.
        controller = Robolectric.buildActivity(GameActivity.class, intent[0]).setup();
        GameActivity room = controller.get();
        // The room counts as loaded once the video buffering overlay is hidden and the same-toy
        // list has at least one row.
        assertTrue("room loaded", until(() -> !room.findViewById(R.id.video_buffer_layout).isShown()
                && ((RecyclerView) room.findViewById(R.id.fastSelectRecyclerView)).getAdapter().getItemCount() > 0, 10000));
        // The room's events reach the app only once the server has its socket in the room.
        if (online) assertTrue("in the room", until(() -> server.game.rooms(Contact.getSocketId()).contains(intent[0].getStringExtra("deviceId")), 10000));
        return room;
    }

    /** The app shows one toast per 2 s (ToastUtil): a toast to assert waits for the last to go. */
    static void quiet() {
        // 2100 ms is the 2 s toast interval plus a 100 ms margin.
        settle(2100);
    }

    private AppApi.User me() {
        // Looks up the signed-in user on the server by the id kept in shared preferences, so tests
        // read balances and history as the server holds them.
        return server.app.user(SharedPreferenceUtil.getInstance().getUserId());
    }

    /** Start, countdown 3-2-1, controls unlocked. */
    private String startRound(GameActivity room) {
        // The countdown layout appearing shows the start was accepted. Three seconds later it must
        // be hidden, and one more second puts the controls in play.
        press(room, R.id.game_start);
        assertTrue("game status 1", until(() -> room.findViewById(R.id.count_down_layout).isShown(), 10000));
        seconds(3);
        assertFalse(room.findViewById(R.id.count_down_layout).isShown());
        seconds(1);
        // Returns the log_id of the user's newest play, which is the round just started. The share
        // and recording tests match this id against a link and a file name.
        return me().plays.get(me().plays.size() - 1).log_id;
    }

    private void clawAndWait(GameActivity room) {
        press(room, R.id.machine_claw);
        // The time-limit label switches to the claw-dropped, awaiting-result text as soon as the
        // press happens, before the result panel shows.
        assertEquals("已下爪，等待结果", text(room, R.id.machine_time_limit));
        assertTrue("result", until(() -> room.findViewById(R.id.catch_result_layout).isShown(), 10000));
    }

    @SuppressWarnings("unchecked")
    static List<String> danmaku(GameActivity room) {
        try {
            return items(room.findViewById(R.id.danmukuView));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> items(View view) throws ReflectiveOperationException {
        // getDeclaredField looks only at the view's runtime class, not its superclasses, so a
        // subclassed view would throw NoSuchFieldException here.
        Field f = view.getClass().getDeclaredField("items");
        f.setAccessible(true);
        List<String> texts = new ArrayList<>();
        // Iterates while holding the list object's own monitor, so code synchronizing on the same
        // list cannot change it mid-loop.
        synchronized (f.get(view)) {
            for (Object item : (List<Object>) f.get(view)) {
                Field d = item.getClass().getDeclaredField("danmaku");
                d.setAccessible(true);
                // String.valueOf turns a null text into "null" instead of throwing.
                texts.add(String.valueOf(((master.flame.danmaku.danmaku.model.BaseDanmaku) d.get(item)).text));
            }
        }
        return texts;
    }

    @Test
    public void enteringShowsTheMachineItsPlayerStreamsAndSameToys() throws Exception {
        // D1001 is taken by another player before entering, so the room opens with the in-use
        // label and that player's head shown.
        MachineListTest.otherPlayerTakes("D1001", sockets);
        GameActivity room = enter(true, 0, 0);
        shot(room, "room");
        assertEquals("20", text(room, R.id.game_price));
        int people = server.app.devices.get("D1001").people;
        // The viewer label must match the server's people count for D1001.
        assertEquals(String.valueOf(people), text(room, R.id.viewer_num));
        assertEquals("使用中", text(room, R.id.game_start_text));
        assertTrue(room.findViewById(R.id.user_head).isShown());
        // The front stream shows first; videoView_2 stays gone until the camera is switched.
        assertEquals(View.VISIBLE, room.findViewById(R.id.videoView_1).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.videoView_2).getVisibility());
        assertEquals("2 台", text(room, R.id.allFastSelect));
        assertEquals("2 台", text(room, R.id.emptyFastSelectTextView));
        // The diamond balance arrives after the room has loaded, so the label is awaited until it
        // is non-empty before it is compared with the server's brilliant.
        until(() -> !text(room, R.id.diamond_num).isEmpty(), 5000);
        assertEquals(String.valueOf(me().brilliant), text(room, R.id.diamond_num));
    }

    @Test
    public void switchingCameraShowsTheSideStreamAndSteersByItsAngle() throws Exception {
        GameActivity room = enter(true, 0, 0);
        press(room, R.id.machine_change_camera);
        assertEquals(View.GONE, room.findViewById(R.id.videoView_1).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.videoView_2).getVisibility());
        startRound(room);
        hold(room, R.id.machine_left, 200);
        // With the side stream showing, the moves the app sends carry angle "2", which the server
        // keeps per device.
        assertTrue(until(() -> "2".equals(server.game.angle("D1001")), 5000));
    }

    @Test
    public void aPaidGameCountsDownUnlocksControlsAndCharges() throws Exception {
        GameActivity room = enter(true, 0, 0);
        // The balance before the start. A round on this machine costs 20, the price shown in the
        // room.
        int diamonds = me().brilliant;
        press(room, R.id.game_start);
        assertTrue("game status 1", until(() -> room.findViewById(R.id.count_down_layout).isShown(), 10000));
        // The controls show and the status layout hides from the start of the countdown, not only
        // after it.
        assertTrue(room.findViewById(R.id.control_layout).isShown());
        assertFalse(room.findViewById(R.id.status_layout).isShown());
        assertEquals(String.valueOf(diamonds - 20), text(room, R.id.diamond_num));
        assertEquals(String.valueOf(me().gold), text(room, R.id.coin_num));
        // A held press during the countdown must send nothing, so the server's move list for D1001
        // stays empty.
        hold(room, R.id.machine_forward, 100);
        assertTrue("locked during the countdown", server.game.moves("D1001").isEmpty());
        seconds(3);
        // After the 3 s countdown the 30 s limit shows, and one more second brings it to 29.
        assertEquals("倒计时30秒", text(room, R.id.machine_time_limit));
        seconds(1);
        assertEquals("倒计时29秒", text(room, R.id.machine_time_limit));
        hold(room, R.id.machine_forward, 300);
        // A single 300 ms hold sends exactly one START and one STOP.
        assertTrue(until(() -> server.game.moves("D1001").equals(List.of("FORWARD_START", "FORWARD_STOP")), 5000));
    }

    @Test
    public void aCancelledPressStopsTheClawAndUnlocksThePad() throws Exception {
        GameActivity room = enter(true, 0, 0);
        startRound(room);
        View forward = room.findViewById(R.id.machine_forward);
        // A raw DOWN and then a CANCEL 200 ms later, as when the system takes the gesture away;
        // the pad must end the move on CANCEL as it does on UP.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        later(200);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        later(350);
        // 350 ms after the cancel, the button's scale is back to 1.
        assertEquals(1f, forward.getScaleX(), 0f);
        hold(room, R.id.machine_left, 200);
        // The cancelled press still yields FORWARD_STOP, and the next hold is accepted, so the pad
        // did not stay locked on forward.
        assertTrue(until(() -> List.of("FORWARD_START", "FORWARD_STOP", "LEFT_START", "LEFT_STOP").equals(server.game.moves("D1001")), 5000));
    }

    @Test
    public void startErrorsBusyPoorAndOffline() throws Exception {
        GameActivity room = enter(true, 0, 0);
        quiet();
        // A second user, named with a fresh nanoTime, starts a game on D1001 through the server
        // call directly, which makes the machine busy without any screen.
        Map<String, Object> other = MachineListTest.login("busy-" + System.nanoTime());
        MachineListTest.call("gameStart", (String) other.get("userid"), (String) other.get("token"), "device_id", "D1001");
        press(room, R.id.game_start);
        assertTrue(until(() -> "机器正在被其他玩家使用".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("使用中", text(room, R.id.game_start_text));

        // The server's player is cleared first; stateChanged then tells the room the machine is
        // free, and the start label changes back.
        server.app.devices.get("D1001").player = null;
        server.game.stateChanged("D1001", 1); // the other player leaves
        assertTrue(until(() -> "开始游戏".equals(text(room, R.id.game_start_text)), 10000));
        // 5 diamonds is below the 20 price, so the start is refused with the recharge toast, and
        // 100 ms later RechargeActivity is started.
        me().brilliant = 5;
        quiet();
        press(room, R.id.game_start);
        until(() -> "钻石不足,请先充值".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("钻石不足,请先充值", ShadowToast.getTextOfLatestToast());
        later(100);
        assertEquals(RechargeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Sets the balance to 60 so that later rounds this user plays can be paid.
        me().brilliant = 60;
    }

    @Test
    public void startWithoutALoggedInSocketIsRefused() throws Exception {
        GameActivity room = enter(false, 0, 0);
        quiet();
        int plays = me().plays.size();
        press(room, R.id.game_start);
        // Without a logged-in socket the refusal toast shows at once, and no play is added on the
        // server.
        assertEquals("本次游戏未上机，没有扣钻", ShadowToast.getTextOfLatestToast());
        assertEquals(plays, me().plays.size());
    }

    @Test
    public void forwardAndBalancedMovesWinAndPlayAgainStartsANewRound() throws Exception {
        GameActivity room = enter(true, 0, 0);
        int gifts = me().gifts.size();
        String first = startRound(room);
        // Forward for 300 ms, then left and right for 200 ms each, is the balanced sequence that
        // wins here and adds one gift.
        hold(room, R.id.machine_forward, 300);
        hold(room, R.id.machine_left, 200);
        hold(room, R.id.machine_right, 200);
        clawAndWait(room);
        shot(room, "room-win");
        assertEquals("成功抓到一只娃娃!\n请到娃娃盒查收", text(room, R.id.catch_result_info));
        assertEquals(gifts + 1, me().gifts.size());
        seconds(1);
        // One second into the result panel, its countdown label contains a 9.
        assertTrue(text(room, R.id.catch_result_time_limit).contains("9"));

        press(room, R.id.catch_result_continue);
        // Play-again must start a new round: a log_id different from the first one on the server,
        // and the countdown showing again.
        assertTrue("second round", until(() -> !me().plays.get(me().plays.size() - 1).log_id.equals(first)
                && room.findViewById(R.id.count_down_layout).isShown(), 10000));
        assertFalse(room.findViewById(R.id.catch_result_layout).isShown());
    }

    @Test
    public void aMissShowsItsPanelAndItsCountdownEndsTheGame() throws Exception {
        GameActivity room = enter(true, 0, 0);
        startRound(room);
        // Left then forward is unbalanced and ends in a miss.
        hold(room, R.id.machine_left, 200);
        hold(room, R.id.machine_forward, 200);
        clawAndWait(room);
        assertEquals("差一点点就抓到了\n再抓一次!", text(room, R.id.catch_result_info));
        assertEquals("再抓一次,离成功更近一步", text(room, R.id.catch_result_tips));
        // Eleven seconds outlast the result panel's countdown. The game then ends, the status
        // layout returns, and the server frees D1001.
        seconds(11);
        assertFalse(room.findViewById(R.id.catch_result_layout).isShown());
        assertTrue(room.findViewById(R.id.status_layout).isShown());
        assertTrue(until(() -> server.app.devices.get("D1001").player == null, 5000));
    }

    @Test
    public void whenTimeRunsOutTheClawDropsByItself() throws Exception {
        GameActivity room = enter(true, 0, 0);
        startRound(room);
        // Thirty seconds without a claw press use up the time limit. The app then drops the claw
        // by itself, and the round is a miss.
        seconds(30);
        assertTrue("result", until(() -> room.findViewById(R.id.catch_result_layout).isShown(), 10000));
        assertEquals("差一点点就抓到了\n再抓一次!", text(room, R.id.catch_result_info));
    }

    @Test
    public void chatSendsShowsRoomLinesAndHides() throws Exception {
        GameActivity room = enter(true, 0, 0);
        quiet();
        press(room, R.id.game_chat);
        assertTrue(room.findViewById(R.id.send_layout).isShown());
        room.findViewById(R.id.send).performClick();
        // Sending with an empty input is refused with a toast.
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        press(room, R.id.game_chat);
        ((TextView) room.findViewById(R.id.input)).setText("你好");
        room.findViewById(R.id.send).performClick();
        // Sending hides the input layout, and the line comes back through the room as the first
        // message.
        assertFalse(room.findViewById(R.id.send_layout).isShown());
        RecyclerView list = room.findViewById(R.id.messageRecycleView);
        assertTrue(until(() -> list.getAdapter().getItemCount() == 1, 10000));
        WebSocket other = MachineListTest.otherPlayerTakes("D2001", sockets);
        // A data_type 4 frame from another player's socket, for room D1001, reaches this room as a
        // second line that ends with a colon and the content.
        other.send("{\"data_type\":\"4\",\"message_info\":{\"content\":\"加油\",\"room\":\"D1001\"}}");
        assertTrue(until(() -> list.getAdapter().getItemCount() == 2, 10000));
        TextView line = row(list, 1).findViewById(R.id.content);
        assertTrue(line.getText().toString().endsWith(":加油"));

        Spanned spans = (Spanned) line.getText();
        // The line's first character carries a ClickableSpan; clicking it opens the sender's
        // profile.
        spans.getSpans(0, 1, ClickableSpan.class)[0].onClick(line);
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());

        room.findViewById(R.id.game_chat_change).performClick();
        // The toggle label alternates between show-chat and hide-chat on each click.
        assertEquals("显示聊天", text(room, R.id.game_chat_change));
        room.findViewById(R.id.game_chat_change).performClick();
        assertEquals("隐藏聊天", text(room, R.id.game_chat_change));
    }

    @Test
    public void danmakuTellsOfPlayersEnteringCatchingAndLeaving() throws Exception {
        // Series tile 1 opens a room on D2001, the same device the other player's socket takes
        // below.
        GameActivity room = enter(true, 1, 0);
        int viewers = Integer.parseInt(text(room, R.id.viewer_num));
        WebSocket other = MachineListTest.otherPlayerTakes("D2001", sockets);
        // The name comes from the last entry of server.app.users, which the test expects to be the
        // user otherPlayerTakes just signed in.
        String name = server.app.users.values().stream().reduce((a, b) -> b).get().nickname;
        // data_type 5 with action 1 announces entering and raises the viewer count by one; action
        // 2 announces leaving and brings it back.
        other.send("{\"data_type\":\"5\",\"action\":\"1\",\"room\":\"D2001\"}");
        assertTrue(until(() -> danmaku(room).contains(name + " 进入房间"), 10000));
        assertEquals(String.valueOf(viewers + 1), text(room, R.id.viewer_num));
        List<AppApi.Play> plays = server.app.users.values().stream().reduce((a, b) -> b).get().plays;
        String log = plays.get(plays.size() - 1).log_id;
        // Move frames of data_type 2 carry that player's newest log_id. A forward start followed
        // by a catch makes the room show a caught-a-doll line.
        other.send("{\"data_type\":\"2\",\"doll_controller\":\"FORWARD_START\",\"log_id\":\"" + log + "\"}");
        other.send("{\"data_type\":\"2\",\"doll_controller\":\"CATCH\",\"log_id\":\"" + log + "\"}");
        assertTrue(until(() -> danmaku(room).contains(name + " 抓到娃娃"), 10000));
        other.send("{\"data_type\":\"5\",\"action\":\"2\",\"room\":\"D2001\"}");
        assertTrue(until(() -> danmaku(room).contains(name + " 退出房间"), 10000));
        assertEquals(String.valueOf(viewers), text(room, R.id.viewer_num));
    }

    @Test
    public void faultReportsGoToRepairsAndOtherOpensTheReasonScreen() throws Exception {
        GameActivity room = enter(true, 0, 0);
        quiet();
        // The fix button opens the reason list, and reason_2 posts a report with the device id and
        // that reason's text.
        press(room, R.id.machine_fix);
        assertTrue(room.findViewById(R.id.item_layout).isShown());
        int reports = server.app.reports.size();
        room.findViewById(R.id.reason_2).performClick();
        assertTrue(until(() -> "申诉成功，我们将尽快为您处理".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The new report sits at the old size's index, so it was appended last.
        Map<String, String> report = server.app.reports.get(reports);
        assertEquals("D1001", report.get("device_id"));
        assertEquals("操作按键失灵", report.get("content"));

        press(room, R.id.machine_fix);
        room.findViewById(R.id.reason_4).performClick();
        // reason_4 starts OtherReasonActivity for a result instead, with type "fix" and the device
        // id.
        Intent other = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(OtherReasonActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("fix", other.getType());
        assertEquals("D1001", other.getStringExtra("device_id"));
    }

    @Test
    public void sharingAWinCancelsOrPostsTheRoundsLinkAndClaimsTheReward() throws Exception {
        GameActivity room = enter(true, 0, 0);
        startRound(room);
        hold(room, R.id.machine_forward, 300);
        clawAndWait(room);
        press(room, R.id.catch_result_share);
        View sheet = room.findViewById(R.id.share_view_item);
        // The share sheet animates in, so 500 ms pass before it is checked; cancel animates it out
        // the same way.
        later(500);
        assertTrue(sheet.isShown());
        room.findViewById(R.id.share_cancel).performClick();
        later(500);
        assertFalse(sheet.isShown());

        // A second round is won, and its log_id must end the shared link as the ca parameter.
        String log = startRound(room);
        hold(room, R.id.machine_forward, 300);
        clawAndWait(room);
        press(room, R.id.catch_result_share);
        later(500);
        int diamonds = me().brilliant;
        room.findViewById(R.id.share_wechat_moments).performClick();
        // Sharing to moments fires an ACTION_SEND intent with the link in EXTRA_TEXT. It then
        // claims a 5-diamond reward from the server and closes the result panel.
        settle(200);
        Intent send = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("&ca=" + log));
        assertTrue("shareGet", until(() -> me().brilliant == diamonds + 5, 10000));
        assertFalse(room.findViewById(R.id.catch_result_layout).isShown());
    }

    @Test
    public void sameToyPanelSwitchesRoomsAndTracksFreeMachines() throws Exception {
        GameActivity room = enter(true, 2, 0); // D3001: D3002 free, D3003 in maintenance
        quiet();
        // Only D3002 is free, so the count shows one machine.
        assertEquals("1 台", text(room, R.id.emptyFastSelectTextView));
        press(room, R.id.fast_select);
        later(500);
        assertEquals("收起", text(room, R.id.fast_select_text));
        RecyclerView same = room.findViewById(R.id.fastSelectRecyclerView);
        // Row 1 is D3003, which is under maintenance; tapping it gives a toast and starts no
        // activity.
        row(same, 1).performClick();
        assertEquals("娃娃机正在维护，无法进入", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());

        // Another player taking D3002 drops the free count to zero through the socket.
        MachineListTest.otherPlayerTakes("D3002", sockets);
        assertTrue(until(() -> "0 台".equals(text(room, R.id.emptyFastSelectTextView)), 10000));
        server.game.stateChanged("D3002", 3); // busy → maintenance: no free machine more or less
        // D3003 moving from maintenance to state 2 adds no free machine either, so the count is
        // still 0 after 500 ms.
        server.game.stateChanged("D3003", 2);
        settle(500);
        assertEquals("0 台", text(room, R.id.emptyFastSelectTextView));
        // State 1 frees D3003, and the count rises to one.
        server.game.stateChanged("D3003", 1);
        assertTrue(until(() -> "1 台".equals(text(room, R.id.emptyFastSelectTextView)), 10000));

        row(same, 1).performClick(); // a live-updated tile
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("D3003", next.getStringExtra("deviceId"));
    }

    @Test
    public void playerAvatarAndRechargeOpenTheirScreens() throws Exception {
        // With D1001 taken, the head shown belongs to the other player, and clicking it opens
        // their profile with their user id.
        MachineListTest.otherPlayerTakes("D1001", sockets);
        GameActivity room = enter(true, 0, 0);
        room.findViewById(R.id.user_head).performClick();
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(server.app.devices.get("D1001").player, profile.getStringExtra("userId"));
        press(room, R.id.game_recharge);
        assertEquals(RechargeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingQuitsTheRoomButBackIsSwallowedWhilePlaying() throws Exception {
        GameActivity room = enter(true, 0, 0);
        startRound(room);
        // Back during a round is swallowed: the room does not finish, and the back button is
        // invisible.
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(room.isFinishing());
        assertEquals(View.INVISIBLE, room.findViewById(R.id.game_back).getVisibility());
        hold(room, R.id.machine_forward, 300);
        clawAndWait(room);
        // Once the result panel is dismissed, the back button finishes the room.
        room.findViewById(R.id.catch_result_layout_cancel).performClick();
        int people = server.app.devices.get("D1001").people;
        press(room, R.id.game_back);
        assertTrue(room.isFinishing());
        // Taking the lifecycle to destroy makes the app leave the room. The server's viewer count
        // drops by one, and no player is left on D1001.
        controller.pause().stop().destroy();
        assertTrue(until(() -> server.app.devices.get("D1001").people == people - 1, 10000));
        assertEquals(null, server.app.devices.get("D1001").player);
    }

    @Test
    public void theFirstEntryGuideShowsOnce() throws Exception {
        GameActivity room = enter(true, 0, 0);
        // The first-entry guide has two screens. The first tap moves to the second, which also
        // opens the same-toy panel, and the second tap closes both.
        View one = room.findViewById(R.id.usage_game_root_one), two = room.findViewById(R.id.usage_game_root_two);
        assertTrue(one.isShown());
        one.performClick();
        assertTrue(two.isShown());
        assertEquals("收起", text(room, R.id.fast_select_text));
        two.performClick();
        later(500);
        assertFalse(two.isShown());
        assertEquals("同款", text(room, R.id.fast_select_text));
        // A second room built from the same intent skips the guide, so its shown-once mark
        // outlives the first activity.
        GameActivity again = Robolectric.buildActivity(GameActivity.class, room.getIntent()).setup().get();
        assertFalse(again.findViewById(R.id.usage_game_root_one).isShown());
    }

    /** The device's answer to the screen-capture consent: the system's projection token, played here. */
    static Intent grantedCapture() throws Exception {
        // IMediaProjection is a hidden platform interface, so it is loaded by name and answered by
        // a dynamic proxy. asBinder returns the binder, and every other call returns false, zero
        // or null for its return type.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        Object token = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            if (m.getName().equals("asBinder")) return binder;
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            return null;
        });
        // Attaching the proxy lets the binder hand back that interface locally, so
        // MediaProjectionManager.getMediaProjection can wrap it without a system service.
        binder.attachInterface((IInterface) token, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The binder is stored under the extra key the platform reads the projection token from.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void aRoundIsRecordedForAppealsOnceCaptureWasGranted() throws Exception {
        GameActivity room = enter(true, 0, 0);
        // Write permission is granted so the recording can be written under the video directory.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The projection is set on BaseApp only for this test and cleared in finally, so other
        // tests run without capture.
        BaseApp.setMediaProjection(BaseApp.getMediaProjectionManager()
                .getMediaProjection(Activity.RESULT_OK, grantedCapture()));
        try {
            String log = startRound(room);
            hold(room, R.id.machine_forward, 300);
            clawAndWait(room);
            String dir = Contact.getVideoDir();
            File mp4 = new File(dir, log + ".mp4"), error = new File(dir, log + ".error");
            // Either an .mp4 or an .error file named after the round's log_id counts as recorded,
            // and the path found is printed.
            assertTrue("recorded", until(() -> mp4.exists() || error.exists(), 10000));
            System.out.println("recording: " + (mp4.exists() ? mp4 : error));
        } finally {
            BaseApp.setMediaProjection(null);
        }
    }

    @Test
    public void theSignalViewShowsPhoneAndWifiLevels() throws Exception {
        GameActivity room = enter(true, 0, 0);
        View signal = room.findViewById(R.id.signal_view);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is a GSM RSSI in dBm and the icon the view must show: -73 good,
        // Integer.MAX_VALUE (the platform's unavailable value) bad, and -95 normal.
        for (int[] rssiIcon : new int[][]{{-73, R.mipmap.signal_good_btn}, {Integer.MAX_VALUE, R.mipmap.signal_bad_btn}, {-95, R.mipmap.signal_normal_btn}}) {
            shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                    List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssiIcon[0]).build())).build());
            // Icons are compared by ConstantState, because each getDrawable call returns a new
            // Drawable object.
            Drawable.ConstantState icon = room.getDrawable(rssiIcon[1]).getConstantState();
            assertTrue("GSM rssi " + rssiIcon[0], until(() -> signal.getBackground() != null && icon.equals(signal.getBackground().getConstantState()), 5000));
        }

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is then reported connected with an RSSI of -50, and the view must switch to the
        // good icon.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Drawable.ConstantState good = room.getDrawable(R.mipmap.signal_good_btn).getConstantState();
        assertTrue("Wi-Fi", until(() -> good.equals(signal.getBackground().getConstantState()), 5000));
    }

    @Test
    public void aMissEndsTheClawRetries() throws Exception {
        GameActivity room = enter(true, 0, 0);
        startRound(room);
        Contact.setShLog(true); // the app logs each frame it sends
        try {
            clawAndWait(room);
            assertEquals("差一点点就抓到了\n再抓一次!", text(room, R.id.catch_result_info));
            seconds(9);
            // Over nine seconds after a miss, no frame with data_type 6 or 7 may be logged as sent
            // under the DollMachine tag.
            assertFalse(ShadowLog.getLogsForTag("DollMachine").stream().anyMatch(l -> l.msg.matches(".*send:.*\"data_type\":\"[67]\".*")));
        } finally {
            Contact.setShLog(false);
        }
    }

    @Test
    public void leavingBeforeTheStartAnswersThrowsNothing() throws Exception {
        GameActivity room = enter(true, 0, 0);
        int plays = me().plays.size();
        // A copy-on-write list, because the error handler may be called from threads other than
        // the test's.
        List<Throwable> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        // RxJava 1 accepts only one error-handler registration, so the plugins are reset before
        // registering and reset again in finally, which restores the default for later tests.
        rx.plugins.RxJavaPlugins.getInstance().reset();
        rx.plugins.RxJavaPlugins.getInstance().registerErrorHandler(new rx.plugins.RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        try {
            View start = room.findViewById(R.id.game_start);
            // A 60 ms tap through raw events, after which the room is destroyed at once, before
            // the start's answer arrives.
            start.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            start.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 60, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
            controller.pause().stop().destroy();
            // The server still records the play, and 300 ms later no error may have reached the
            // RxJava handler.
            assertTrue(until(() -> me().plays.size() > plays, 10000));
            settle(300);
            assertEquals("[]", errors.toString());
        } finally {
            rx.plugins.RxJavaPlugins.getInstance().reset();
        }
    }
}

/*
 * Tests the machine grids reached from the main screen: a series grid (CommonDetailsActivity), an
 * operation grid (CommonOperateDetailsActivity), and the room's doll-photo screen. Tests edit the
 * test server's device map under its lock, sign in, open a grid, and read rows through
 * RecyclerView view holders. Live changes arrive over the game socket, so several tests open a
 * second socket that acts as another player. The Before and After hooks drop the process-wide
 * GameController. The After hook also closes those extra sockets and resets every device's
 * discount, player and state, so tests do not depend on each other's order.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xy.caryzcatch.adapter.MachineListAdapter;
import com.xy.caryzcatch.game.GameController;
import com.xy.caryzcatch.model.Machine;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.ui.CommonDetailsActivity;
import com.xy.caryzcatch.ui.CommonOperateDetailsActivity;
import com.xy.caryzcatch.ui.DollDetailActivity;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.GameActivity;
import com.xy.caryzcatch.util.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The machine grid of a series or an operation, its live state, and the doll's photos. */
public class MachineListTest extends AppTest {
    /**
     * Ids of devices a test put into the server's map. restore removes them.
     */
    private final List<String> added = new ArrayList<>();
    /**
     * Sockets opened by otherPlayerTakes on behalf of other players.
     */
    private final List<WebSocket> sockets = new ArrayList<>();

    @Before
    public void freshSocket() throws Exception {
        dropController();
    }

    @After
    public void restore() throws Exception {
        // Code 1000 is the normal WebSocket close. The sockets close before the controller is
        // dropped and the devices reset.
        for (WebSocket ws : sockets) ws.close(1000, null);
        dropController();
        // The server is read and changed from other threads, so the reset holds its lock.
        synchronized (server.app) {
            added.forEach(server.app.devices::remove);
            for (AppApi.Device d : server.app.devices.values()) {
                d.infinite = 0;
                d.l_brilliant = "";
                d.player = null;
                // D3003 goes back to state 3 (maintenance) and every other device to 1; the
                // maintenance and badge tests depend on this.
                d.state = d.device_id.equals("D3003") ? 3 : 1;
            }
        }
    }

    /** The process's socket controller of an earlier test is closed and forgotten. */
    static void dropController() throws Exception {
        // The static singleton field is read by reflection, so getInstance is called only when a
        // controller already exists.
        java.lang.reflect.Field f = GameController.class.getDeclaredField("gameController");
        f.setAccessible(true);
        if (f.get(null) != null) GameController.getInstance().destroy();
        // Clearing the socket id makes socketLoggedIn wait for a fresh login instead of seeing an
        // earlier test's id.
        Contact.setSocketId(null);
    }

    /** The main screen's game socket opens on its first timer tick and logs in. */
    static void socketLoggedIn() {
        // Two seconds of scheduler time cover the first tick. Then the test waits up to 10 s for
        // Contact's socket id to be set.
        later(2000);
        assertTrue("socket not logged in", until(() -> Contact.getSocketId() != null, 10000));
    }

    static View row(RecyclerView rv, int position) {
        // The short clock advances before and after the scroll let the RecyclerView lay out the
        // target row. A holder then exists even for a position that started off screen.
        later(50);
        rv.scrollToPosition(position);
        later(50);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // A missing holder fails the test with the position in the message.
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    /** A finger presses a GameTouchLayout and lifts it after `ms`. */
    static void hold(Activity a, int id, long ms) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // The DOWN and UP events share the down time t. The UP event's time, t + ms, matches the
        // scheduler time moved between them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        later(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
        later(350); // the pad unlocks 300 ms after a release
        // The settle lets any request caused by the release complete.
        settle(50);
    }

    static void press(Activity a, int id) {
        hold(a, id, 60);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity a, ImageView v, int res) {
        // Drawables are compared by their ConstantState, because getDrawable returns a new
        // Drawable object even for the same resource.
        return v.getDrawable() != null && v.getDrawable().getConstantState().equals(a.getDrawable(res).getConstantState());
    }

    /** The shown view (or its clickable ancestor) whose text is `text`, tapped. */
    static void tapText(View root, String text) {
        // find searches depth first and returns the first shown TextView whose text matches.
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The climb stops at the first ancestor with a click listener, so tapping a tile's label
        // reaches the tile itself.
        v.performClick();
    }

    private static View find(View v, String text) {
        // A view that is not shown, or that sits under one that is not, is never matched.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The list is pulled from the top (or the bottom) until the layout refreshes: what its
     * OnRefreshListener hears. (A drag gesture does start the refresh here, but the layout calls
     * its listener only when its spinner's view animation ends, which needs real drawn frames.)
     */
    static void pull(SwipyRefreshLayout layout, boolean fromTop) throws Exception {
        // mListener is private to SwipyRefreshLayout, so it is read by reflection.
        java.lang.reflect.Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The layout is set refreshing before the listener runs, which leaves it in the state a
        // real pull would.
        layout.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh(fromTop ? SwipyRefreshLayoutDirection.TOP : SwipyRefreshLayoutDirection.BOTTOM);
        // 600 ms of scheduler time lets the page request and its adapter update complete.
        later(600);
    }

    /** Another player takes the machine: gameStart over HTTP, then GET_CONTROL on its own socket. */
    static WebSocket otherPlayerTakes(String deviceId, List<WebSocket> sockets) {
        // A uid built from nanoTime gives a new other user on each call.
        Map<String, Object> user = login("other-" + System.nanoTime());
        String uid = (String) user.get("userid"), token = (String) user.get("token");
        // call hands the request straight to the server's handler in this process. The round's
        // data carries the log_id that the socket sends next.
        Map<?, ?> game = (Map<?, ?>) call("gameStart", uid, token, "device_id", deviceId).get("data");
        // The listener is empty: the socket only sends, and its replies are ignored.
        WebSocket ws = new OkHttpClient().newWebSocket(new Request.Builder().url(server.url().replace("http", "ws") + "/game").build(), new WebSocketListener() {
        });
        sockets.add(ws);
        // data_type 1 logs the socket in with the user's token. data_type 2 then asks for control
        // of the round named by log_id, after which the app's own socket sees the machine as busy.
        ws.send("{\"data_type\":\"1\",\"user_token\":\"" + token + "\"}");
        ws.send("{\"data_type\":\"2\",\"doll_controller\":\"GET_CONTROL\",\"log_id\":\"" + game.get("log_id") + "\"}");
        return ws;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> login(String uid) {
        // Java's % keeps the sign of hashCode. The nickname suffix therefore runs from -99 to 99;
        // a hashCode of -1237, for example, gives -37.
        return (Map<String, Object>) call("login", null, null, "uid", uid, "nickname", "路人" + uid.hashCode() % 100).get("data");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String name, String userId, String token, String... kv) {
        Map<String, String> f = new java.util.HashMap<>();
        // user_id and token are sent only when a user is given, as with login, which is called
        // before any user exists.
        if (userId != null) {
            f.put("user_id", userId);
            f.put("token", token);
        }
        // kv is read as name, value pairs. An odd count makes kv[i + 1] throw on the last name.
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        // Gson turns the JSON reply into nested Maps, with numbers as Double.
        return new com.google.gson.Gson().fromJson(server.app.handle(name, f), Map.class);
    }

    private CommonDetailsActivity openSeries(EmptyActivity main, int tile) {
        row(main.findViewById(R.id.recyclerView_series), tile).performClick();
        CommonDetailsActivity grid = next(CommonDetailsActivity.class);
        // This wait's result is not checked here. Callers assert the counts they need.
        until(() -> grid.mRv.getAdapter().getItemCount() > 0, 10000);
        return grid;
    }

    @Test
    public void seriesTileShowsItsMachinesWithBadgesAndPrices() throws Exception {
        synchronized (server.app) {
            // On D1002, infinite 2 together with an l_brilliant of 15 is the discount mode: a
            // struck old price, a new price and the unlimited badge. State 2 marks D1003 as in
            // use.
            server.app.devices.get("D1002").infinite = 2;
            server.app.devices.get("D1002").l_brilliant = "15";
            server.app.devices.get("D1003").state = 2;
        }
        EmptyActivity main = signIn();
        CommonDetailsActivity grid = openSeries(main, 0);
        shot(grid, "series-grid");
        assertEquals("小熊维尼系列", text(grid.getWindow().getDecorView(), R.id.title));
        assertEquals(3, grid.mRv.getAdapter().getItemCount());
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) grid.mRv.getLayoutManager()).getSpanCount());
        // Rows follow the series' device order: D1001 free, D1002 discounted, D1003 busy.
        View free = row(grid.mRv, 0), mode2 = row(grid.mRv, 1), busy = row(grid.mRv, 2);
        assertEquals("小熊维尼", text(free, R.id.machine_name));
        assertEquals("20钻/次", text(free, R.id.machine_price));
        assertTrue(shows(grid, free.findViewById(R.id.machine_status), R.mipmap.machine_status_empty));
        assertEquals(View.GONE, free.findViewById(R.id.machine_unlimited).getVisibility());
        assertTrue(shows(grid, busy.findViewById(R.id.machine_status), R.mipmap.machine_status_using));
        TextView price = mode2.findViewById(R.id.machine_price);
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("15钻/次", text(mode2, R.id.machine_new_price));
        assertTrue(mode2.findViewById(R.id.view_new_price).isShown());
        assertTrue(mode2.findViewById(R.id.machine_unlimited).isShown());
        assertEquals(0, ((TextView) free.findViewById(R.id.machine_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("no count pill", View.GONE, free.findViewById(R.id.view_status).getVisibility());
        assertEquals(View.GONE, busy.findViewById(R.id.view_status).getVisibility());
        assertTrue(showsPicture(free.findViewById(R.id.machine_thumb), server.app.devices.get("D1001").front_cover));
        // The main screen stays alive behind the grid, so its series card can still be read.
        assertTrue("the series card counts", row(main.findViewById(R.id.recyclerView_series), 0).findViewById(R.id.view_status).isShown());

        // The series shortcut on the main screen's tile pager opens the same grid, keyed by series
        // S1.
        tapText(main.findViewById(R.id.fast_view_pager), "小熊维尼系列"); // the series shortcut
        CommonDetailsActivity shortcut = next(CommonDetailsActivity.class);
        assertEquals("S1", shortcut.getIntent().getStringExtra("series"));
        assertTrue(until(() -> shortcut.mRv.getAdapter().getItemCount() == 3, 10000));
    }

    @Test
    public void operationShortcutPagesWithPullsFromBottomAndTop() throws Exception {
        // The nine new O1 machines and the three O1 machines already on the server make twelve.
        // The first page shows ten, and a pull from the bottom adds the last two.
        newMachines("D900", "S9");
        EmptyActivity main = signIn();
        tapText(main.findViewById(R.id.fast_view_pager), "新品推荐");
        CommonOperateDetailsActivity grid = next(CommonOperateDetailsActivity.class);
        assertTrue(until(() -> grid.mRv.getAdapter().getItemCount() == 10, 10000));
        assertEquals("新品推荐", text(grid.getWindow().getDecorView(), R.id.title));

        // Scrolling to the last row is what lets the layout accept a pull from the bottom.
        row(grid.mRv, 9); // scrolled to the end
        assertTrue(((SwipyRefreshLayout) grid.findViewById(R.id.swipyRefreshLayout)).isEnabled());
        pull(grid.findViewById(R.id.swipyRefreshLayout), false);
        assertTrue("next page", until(() -> grid.mRv.getAdapter().getItemCount() == 12, 10000));
        assertEquals("新品9", text(row(grid.mRv, 11), R.id.machine_name));

        synchronized (server.app) {
            // D2001 is marked as under repair before the top pull, so the reloaded first page must
            // show it with the fixing look.
            server.app.devices.get("D2001").state = 3;
        }
        row(grid.mRv, 0); // back at the top
        pull(grid.findViewById(R.id.swipyRefreshLayout), true);
        // A pull from the top replaces the twelve rows with page 1 again: ten rows, not an
        // appended page.
        assertTrue("page 1 again", until(() -> grid.mRv.getAdapter().getItemCount() == 10, 10000));
        View fixing = row(grid.mRv, 1);
        assertEquals("皮卡丘", text(fixing, R.id.machine_name));
        assertTrue(fixing.findViewById(R.id.machine_fixing).isShown());
        assertTrue(shows(grid, fixing.findViewById(R.id.machine_status), R.mipmap.machine_status_fixing));
    }

    @Test
    public void statusFramesUpdateARowInPlaceAndClearAnEndedDiscount() throws Exception {
        synchronized (server.app) {
            server.app.devices.get("D1002").infinite = 2;
            server.app.devices.get("D1002").l_brilliant = "15";
        }
        EmptyActivity main = signIn();
        // The socket must be logged in before the other player takes D1002, or no status frame
        // reaches the grid.
        socketLoggedIn();
        CommonDetailsActivity grid = openSeries(main, 0);
        View before = row(grid.mRv, 1);
        assertTrue(before.findViewById(R.id.view_new_price).isShown());

        synchronized (server.app) {
            // The discount is ended on the server so that the data the status frame brings has
            // none.
            server.app.devices.get("D1002").infinite = 0; // the discount ends
        }
        otherPlayerTakes("D1002", sockets);
        // The row is looked up again on each poll, because an update may rebind or replace its
        // holder.
        assertTrue("status frame", until(() -> shows(grid, row(grid.mRv, 1).findViewById(R.id.machine_status), R.mipmap.machine_status_using), 10000));
        View after = row(grid.mRv, 1);
        // The update is in place: the grid still has three rows.
        assertEquals(3, grid.mRv.getAdapter().getItemCount());
        assertEquals(0, ((TextView) after.findViewById(R.id.machine_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, after.findViewById(R.id.view_new_price).getVisibility());
        assertEquals(View.GONE, after.findViewById(R.id.machine_unlimited).getVisibility());
        assertTrue(shows(grid, row(grid.mRv, 0).findViewById(R.id.machine_status), R.mipmap.machine_status_empty));
    }

    /** Each socket of the controller's client, open or opening, is one running call. */
    @Test
    public void aSlowLoginWaitsOnItsOneSocket() throws Exception {
        signIn();
        // The server's lock is held through three 2 s ticks, which delays the socket's login
        // answer. The check then proves the ticks did not open more sockets: the controller's
        // client has exactly one running call.
        synchronized (server.app) { // the stand-in answers the socket's login only after this block
            for (int i = 0; i < 3; i++) {
                later(2000);
                settle(300);
            }
        }
        assertTrue(until(() -> Contact.getSocketId() != null, 10000));
        Object service = ReflectionHelpers.getField(GameController.getInstance(), "webSocketService");
        // The client and its dispatcher are private to the controller's socket service, so they
        // are read by reflection. An open OkHttp WebSocket counts as one running call.
        assertEquals(1, ((OkHttpClient) ReflectionHelpers.getField(service, "okHttpClient")).dispatcher().runningCallsCount());
    }

    @Test
    public void aReusedRowOrTileDropsTheDiscountItShowedBefore() throws Exception {
        synchronized (server.app) {
            server.app.devices.get("D1002").infinite = 2;
            server.app.devices.get("D1002").l_brilliant = "15";
            server.app.devices.get("D1003").infinite = 1;
        }
        CommonDetailsActivity grid = openSeries(signIn(), 0);
        RecyclerView.Adapter a = grid.mRv.getAdapter();
        // A single holder is rebound to different rows to stand for a recycled row.
        RecyclerView.ViewHolder h = a.createViewHolder(grid.mRv, 0);
        TextView price = h.itemView.findViewById(R.id.machine_price);
        for (int other : new int[]{2, 0}) { // the discounted machine's row, reused for an unlimited one, then a plain one
            a.bindViewHolder(h, 1);
            assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            a.bindViewHolder(h, other);
            // Only the strike-through bit may be cleared. Anti-aliasing must stay set, so the
            // flags are masked rather than compared to 0.
            assertEquals(Paint.ANTI_ALIAS_FLAG, price.getPaintFlags() & (Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
            assertEquals(View.GONE, h.itemView.findViewById(R.id.view_new_price).getVisibility());
        }
        // A partial bind with the status payload must put the strike-through back on the
        // discounted row.
        a.onBindViewHolder(h, 1, List.of("status"));
        assertEquals(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG, price.getPaintFlags() & (Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));

        // This separate adapter holds one machine, whose infinite mode is switched between binds
        // of the same tile.
        Machine.DeviceListBean machine = new Machine.DeviceListBean();
        machine.setL_brilliant("15");
        RecyclerView.Adapter m = new MachineListAdapter(List.of(machine), grid);
        RecyclerView.ViewHolder tile = m.createViewHolder(grid.mRv, MachineListAdapter.TYPE_NORMAL);
        m.bindViewHolder(tile, 0);
        // Both a full bind (empty payload list) and a status-only bind are checked. Mode 2 shows
        // the line, and mode 1 hides it and empties the new price.
        for (List<?> payloads : List.of(List.of(), List.of("status"))) { // a lightning tile, then an unlimited one
            machine.setInfinite(2);
            m.onBindViewHolder(tile, 0, payloads);
            assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.iv_line).getVisibility());
            machine.setInfinite(1);
            m.onBindViewHolder(tile, 0, payloads);
            assertEquals(View.GONE, tile.itemView.findViewById(R.id.iv_line).getVisibility());
            assertEquals("", text(tile.itemView, R.id.game_newprice));
        }
    }

    @Test
    public void tappingAMachineOpensItsRoomButNotOneInMaintenance() throws Exception {
        CommonDetailsActivity grid = openSeries(signIn(), 2);
        GameRoomTest.quiet();
        // Position 2 of the third series is D3003, which is under maintenance. Tapping it gives
        // the toast and starts no activity.
        row(grid.mRv, 2).performClick(); // D3003 is under maintenance
        assertEquals("娃娃机正在维护，无法进入", ShadowToast.getTextOfLatestToast());
        settle(200);
        assertNull(shadowOf(app()).peekNextStartedActivity());

        row(grid.mRv, 0).performClick();
        GameActivity room = next(GameActivity.class);
        // The room receives the device id of row 0, D3001.
        assertEquals("D3001", room.getIntent().getStringExtra("deviceId"));
    }

    @Test
    public void roomDetailListsTheDollsPhotos() throws Exception {
        CommonDetailsActivity grid = openSeries(signIn(), 1);
        row(grid.mRv, 0).performClick();
        GameActivity room = next(GameActivity.class);
        // The detail button is pressed only after the video buffer layout hides.
        until(() -> !room.findViewById(R.id.video_buffer_layout).isShown(), 10000);
        press(room, R.id.game_detail);
        DollDetailActivity detail = next(DollDetailActivity.class);
        shot(detail, "doll-detail");
        // The doll's photo list is passed as the urlList extra. D2001 has only its front cover, so
        // the list has one item.
        assertEquals(List.of(server.app.devices.get("D2001").front_cover), detail.getIntent().getStringArrayListExtra("urlList"));
        RecyclerView photos = detail.findViewById(R.id.recycleView);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertTrue("the photo shows", showsPicture(row(photos, 0).findViewById(R.id.image_view), server.app.devices.get("D2001").front_cover));
    }

    @Test
    public void bothGridsScrollAndListOnceWhilePullsFromTheTopWait() throws Exception {
        // Nine more S1 machines make twelve in the series. Being O1 machines, they also make
        // twelve in the operation grid. Each grid first shows a page of ten.
        newMachines("D950", "S1");
        EmptyActivity main = signIn();
        CommonDetailsActivity series = openSeries(main, 0);
        tapText(main.findViewById(R.id.fast_view_pager), "新品推荐");
        CommonOperateDetailsActivity operation = next(CommonOperateDetailsActivity.class);
        for (Activity grid : new Activity[]{series, operation}) {
            RecyclerView rv = grid.findViewById(R.id.recyclerView);
            assertTrue(until(() -> rv.getAdapter().getItemCount() == 10, 10000));
            // The refresh listener is taken directly, so two top pulls can be fired back to back.
            SwipyRefreshLayout.OnRefreshListener pull = org.robolectric.util.ReflectionHelpers.getField(grid.findViewById(R.id.swipyRefreshLayout), "mListener");
            pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
            // The scroll happens before the first pull's answer arrives. Both pulls are therefore
            // in flight with the list moved.
            rv.scrollBy(0, rv.getHeight()); // before the answer
            pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
            until(() -> rv.getAdapter().getItemCount() >= 10, 10000);
            settle(300);
            // After both answers, the grid must hold one page of ten, not twenty from two appended
            // answers.
            assertEquals(grid.getLocalClassName(), 10, rv.getAdapter().getItemCount());
        }
    }

    /** Nine new machines of the operation O1 in a series, added to the stand-in's list. */
    private void newMachines(String idPrefix, String series) {
        synchronized (server.app) {
            for (int i = 1; i <= 9; i++) {
                AppApi.Device d = new AppApi.Device();
                // Ids are the prefix plus 1 to 9, for example D9001 to D9009, all named after
                // their number.
                d.device_id = idPrefix + i;
                d.toy_id = "T9";
                d.toy_name = "新品" + i;
                d.front_cover = "";
                d.brilliant = "10";
                d.series_id = series;
                d.operate_id = "O1";
                server.app.devices.put(d.device_id, d);
                // Each id is recorded so restore removes it after the test.
                added.add(d.device_id);
            }
        }
    }
}

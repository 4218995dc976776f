package com.xy.caryzcatch.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static com.xy.caryzcatch.server.AppApi.map;

/**
 * Stands in for the game's control socket (the control_url that get_link_url hands out,
 * ws://127.0.0.1:PORT/game). Every client frame is JSON with string values, chosen by data_type:
 * 1 auth, 2 claw control, 3 heartbeat, 4 chat, 5 enter/leave a room, 6 ask for the catch result,
 * 7 retry control. Rooms are device ids; the player of a machine is whoever the HTTP gameStart
 * made its player (AppApi.Device.player), and the round's log_id is the one gameStart handed out.
 * <p>
 * Catch rule: a round runs from GET_CONTROL to CATCH. It is WON when the claw was moved FORWARD
 * at least once (a FORWARD_START) and LEFT and RIGHT are balanced (as many LEFT_START as
 * RIGHT_START); otherwise it is a MISS. So "FORWARD, CATCH" wins, "CATCH" alone or "LEFT, FORWARD,
 * CATCH" misses.
 * <p>
 * Everything runs under the AppApi lock, so the socket and the HTTP API share one consistent state.
 */
public class GameSocket extends WebSocketListener {
    private final AppApi app;
    private final Map<WebSocket, Client> clients = new LinkedHashMap<>();
    /** device id → the round in play, and device id → the last finished round. */
    private final Map<String, Round> rounds = new HashMap<>();
    private final Map<String, Round> results = new HashMap<>();
    private int nextClientId = 1;

    private static class Client {
        String clientId, userid;
        final Set<String> rooms = new HashSet<>();
    }

    private static class Round {
        String device, userid, logId;
        final List<String> moves = new ArrayList<>();
        String angle;
        boolean won;
    }

    public GameSocket(AppApi app) {
        this.app = app;
    }

    /** The moves received in the current round on a device (for tests), or null when none runs. */
    public List<String> moves(String deviceId) {
        synchronized (app) {
            Round r = rounds.get(deviceId);
            return r == null ? null : new ArrayList<>(r.moves);
        }
    }

    /** The camera angle that the last control frame of the device's round carried, or null. */
    public String angle(String deviceId) {
        synchronized (app) {
            Round r = rounds.get(deviceId);
            return r == null ? null : r.angle;
        }
    }

    /** The rooms that the socket with this client id watches (for tests). */
    public Set<String> rooms(String clientId) {
        synchronized (app) {
            Set<String> watched = new HashSet<>();
            for (Client c : clients.values()) {
                if (clientId != null && clientId.equals(c.clientId)) watched.addAll(c.rooms);
            }
            return watched;
        }
    }

    /** An operator sets a machine's state (1 free, 2 in use, 3 maintenance): everyone is told. */
    public void stateChanged(String deviceId, int state) {
        synchronized (app) {
            AppApi.Device d = app.devices.get(deviceId);
            int was = d.state;
            d.state = state;
            Object status = map("data_type", 1, "doll_machine_status", map("machine", d.device_id, "status", state, "infinite", d.infinite,
                    "characteristic", d.characteristic, "l_brilliant", d.l_brilliant, "brilliant", d.brilliant,
                    "free", (state == 1 ? 1 : 0) - (was == 1 ? 1 : 0), "use", (state == 2 ? 1 : 0) - (was == 2 ? 1 : 0), "series_list", new ArrayList<>()));
            for (WebSocket ws : clients.keySet()) send(ws, status);
        }
    }

    @Override
    public void onOpen(WebSocket ws, Response response) {
        synchronized (app) {
            clients.put(ws, new Client());
        }
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        synchronized (app) {
            Client c = clients.get(ws);
            JsonObject f;
            try {
                f = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                ws.send("error");
                return;
            }
            if (c == null) return;
            AppApi.User u = c.userid == null ? null : app.users.get(c.userid);
            switch (str(f, "data_type")) {
                case "1": {
                    AppApi.User by = app.userByToken(str(f, "user_token"));
                    if (by == null) {
                        c.userid = null;
                        send(ws, map("data_type", 4, "login_info", 0));
                    } else {
                        c.userid = by.userid;
                        if (c.clientId == null) c.clientId = "C" + nextClientId++;
                        send(ws, map("data_type", 4, "login_info", 1, "client_id", c.clientId));
                    }
                    break;
                }
                case "3":
                    send(ws, map("data_type", 6));
                    break;
                case "5": {
                    String room = str(f, "room");
                    if (room.isEmpty()) break;
                    boolean enter = "1".equals(str(f, "action"));
                    if (enter ? !c.rooms.add(room) : !c.rooms.remove(room)) break;
                    toRoom(room, ws, roomEvent(room, enter ? 1 : 2, "into_room",
                            map("username", u == null ? "" : u.nickname, "status", enter ? 1 : 2)));
                    break;
                }
                case "4": {
                    JsonObject m = f.has("message_info") && f.get("message_info").isJsonObject() ? f.getAsJsonObject("message_info") : new JsonObject();
                    AppApi.User from = u != null ? u : app.users.get(str(m, "user_id"));
                    if (from == null || str(m, "room").isEmpty()) break;
                    toRoom(str(m, "room"), null, map("data_type", 8, "message_info",
                            map("content", str(m, "content"), "nickname", from.nickname, "room", str(m, "room"), "user_id", from.userid)));
                    break;
                }
                case "2":
                    if (u != null) control(ws, u, str(f, "doll_controller"), str(f, "log_id"), str(f, "angle"));
                    break;
                case "6": {
                    Round r = results.get(str(f, "device_id"));
                    if (r != null) send(ws, map("data_type", 3, "game_status", r.won ? 2 : 3, "log_id", r.logId));
                    break;
                }
                case "7":
                    for (Round r : rounds.values()) {
                        if (u != null && r.userid.equals(u.userid) && holds(r)) send(ws, map("data_type", 3, "game_status", 1, "log_id", r.logId));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void control(WebSocket ws, AppApi.User u, String action, String logId, String angle) {
        if ("GET_CONTROL".equals(action)) {
            AppApi.Device d = app.devices.values().stream().filter(x -> u.userid.equals(x.player)).findFirst().orElse(null);
            if (d == null || u.plays.stream().noneMatch(p -> p.log_id.equals(logId))) return;
            Round r = rounds.get(d.device_id);
            if (r == null || !r.logId.equals(logId)) {
                r = new Round();
                r.device = d.device_id;
                r.userid = u.userid;
                r.logId = logId;
                rounds.put(d.device_id, r);
                machineChanged(d, u, true);
            }
            send(ws, map("data_type", 3, "game_status", 1, "log_id", logId));
            return;
        }
        Round r = rounds.values().stream().filter(x -> x.userid.equals(u.userid) && x.logId.equals(logId)).findFirst().orElse(null);
        if (r == null || !holds(r)) return;
        r.angle = angle;
        if (!"CATCH".equals(action)) {
            if (action.matches("(LEFT|RIGHT|FORWARD|BACKWARD)_(START|STOP)")) r.moves.add(action);
            return;
        }
        r.won = r.moves.contains("FORWARD_START") && count(r, "LEFT_START") == count(r, "RIGHT_START");
        rounds.remove(r.device);
        results.put(r.device, r);
        app.settleGame(r.logId, r.won);
        AppApi.Device d = app.devices.get(r.device);
        app.release(d);
        toUser(u.userid, map("data_type", 3, "game_status", r.won ? 2 : 3, "log_id", r.logId));
        if (r.won) toUser(u.userid, map("data_type", 7, "shopping_num", u.gifts.size()));
        toRoom(r.device, null, roomEvent(r.device, 4, "catch_status", map("username", u.nickname, "status", r.won ? 1 : 2)));
        if (r.won) toRoom(r.device, null, roomEvent(r.device, 5, null, null));
        machineChanged(d, u, false);
    }

    /** The round's player still holds its machine (HTTP gameOver or quitRoom did not free it). */
    private boolean holds(Round r) {
        AppApi.Device d = app.devices.get(r.device);
        return d != null && r.userid.equals(d.player);
    }

    private static int count(Round r, String move) {
        return (int) r.moves.stream().filter(move::equals).count();
    }

    /** A machine became busy (player u) or free: the status to everyone, the frame to its room. */
    private void machineChanged(AppApi.Device d, AppApi.User u, boolean busy) {
        List<Object> seriesList = new ArrayList<>();
        for (AppApi.Series s : app.series) {
            if (s.series_id.equals(d.series_id)) seriesList.add(map("series_id", s.series_id, "s_infinite", s.s_infinite, "s_lightning", s.s_lightning));
        }
        Object status = map("data_type", 1, "doll_machine_status", map("machine", d.device_id, "status", d.state, "infinite", d.infinite,
                "characteristic", d.characteristic, "l_brilliant", d.l_brilliant, "brilliant", d.brilliant,
                "free", busy ? -1 : 1, "use", busy ? 1 : -1, "series_list", seriesList));
        for (WebSocket ws : clients.keySet()) send(ws, status);
        Map<String, Object> frame = roomEvent(d.device_id, 3, null, null);
        frame.put("machine_status", busy ? 2 : 1);
        frame.put("img", busy ? u.img : "");
        frame.put("user_id", busy ? u.userid : "");
        frame.put("infinite", d.infinite);
        frame.put("l_brilliant", d.l_brilliant);
        frame.put("characteristic", d.characteristic);
        toRoom(d.device_id, null, frame);
    }

    private static Map<String, Object> roomEvent(String room, int type, String key, Object value) {
        Map<String, Object> m = map("data_type", 2, "machine", room, "room_type", type);
        if (key != null) m.put(key, value);
        return m;
    }

    /** To every socket watching the room, except `except`. */
    private void toRoom(String room, WebSocket except, Object message) {
        for (Map.Entry<WebSocket, Client> e : clients.entrySet()) {
            if (e.getKey() != except && e.getValue().rooms.contains(room)) send(e.getKey(), message);
        }
    }

    private void toUser(String userid, Object message) {
        for (Map.Entry<WebSocket, Client> e : clients.entrySet()) {
            if (userid.equals(e.getValue().userid)) send(e.getKey(), message);
        }
    }

    private static void send(WebSocket ws, Object message) {
        ws.send(StandInServer.GSON.toJson(message));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    @Override
    public void onClosing(WebSocket ws, int code, String reason) {
        ws.close(1000, null);
        gone(ws);
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) {
        gone(ws);
    }

    /** A closed socket leaves its rooms; the others there see it go. */
    private void gone(WebSocket ws) {
        synchronized (app) {
            Client c = clients.remove(ws);
            if (c == null) return;
            AppApi.User u = c.userid == null ? null : app.users.get(c.userid);
            for (String room : c.rooms) {
                toRoom(room, null, roomEvent(room, 2, "into_room", map("username", u == null ? "" : u.nickname, "status", 2)));
            }
        }
    }
}

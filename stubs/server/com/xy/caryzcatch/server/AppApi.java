package com.xy.caryzcatch.server;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/**
 * The app's own API (every ApiStore call): POST /api/{method} with form fields; every answer is
 * {"code":1,"msg":"success","data":...} or {"code":n,"msg":"..."} (100: the session is not valid).
 * All calls but login need the user_id and token that login handed out. State lives in memory.
 */
public class AppApi {
    public static final int OK = 1;
    public static final int SESSION_INVALID = 100;
    private static final int PAGE = 10;
    private static final int[] SIGN_REWARD = {10, 10, 20, 20, 30, 30, 50};
    private static final int LOTTERY_FUND = 50;
    /** id, title, type (2 coins, 3 diamonds, other nothing), amount */
    private static final Object[][] PRIZES = {{"1", "金币", 2, 20}, {"2", "钻石", 3, 5}, {"3", "谢谢参与", 1, 0}, {"4", "金币", 2, 60}};
    private static final Map<String, Integer> GIFT_CODES = Map.of("welcome", 50, "xydoll2018", 100);

    private final StandInServer server;
    private long seq = 1000;
    private int nextUserId = 10001;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** Files uploaded through Qiniu's form upload, by key. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Series> series = new ArrayList<>();
    public final Map<String, Good> goods = new LinkedHashMap<>();
    public final Map<String, PayOrder> payOrders = new LinkedHashMap<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** The newest app version; 22 (the app's own) means no update. switchStatus 1 forces it. */
    public int latestVersionCode = 22;
    public int switchStatus = 0;
    /** While set, logins of accounts the server has not seen are refused (code 3). */
    public boolean registrationClosed;
    /** The game socket address that get_link_url hands out; null: ws://127.0.0.1:PORT/game. */
    public String controlUrl;
    /** Added to today's date, so a test can move to another day (sign-in, cards, shares). */
    public int dayOffset;
    /** The main screen's banners (picture, url, classification "html": the browser, else in-app). */
    public final List<Map<String, Object>> banners = new ArrayList<>();
    /** Calls that the server fails for now (code 2), by name. */
    public final Set<String> failing = new HashSet<>();

    public static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ state (Gson writes the non-transient fields)

    public static class User {
        public String userid, token, username, nickname, img = "", sex = "1", logintype, first_landing;
        public String country = "", province = "", city = "", area = "", invitation = "0";
        public int brilliant = 60, gold, new_notify;
        public transient String uid, umToken, invitedBy;
        public transient int signCount, draws;
        public transient long lastSignDay = Long.MIN_VALUE, lastShareDay = Long.MIN_VALUE;
        public final transient List<Address> addresses = new ArrayList<>();
        public final transient List<Gift> gifts = new ArrayList<>();
        public final transient List<DollOrder> orders = new ArrayList<>();
        public final transient List<Play> plays = new ArrayList<>();
        public final transient List<Notice> notices = new ArrayList<>();
        public final transient List<RechargeLog> recharges = new ArrayList<>();
        public final transient Map<String, Card> cards = new LinkedHashMap<>();
        public final transient Set<String> usedCodes = new HashSet<>();
    }

    public static class Address {
        public String address_id, name, phone, province, city, county, detailed;
    }

    public static class Gift {
        public String sh_id, toy_id, toy_name, front_cover, exchange;
        public long create_time, surplus;
        public transient long expires;
        transient String log_id;
    }

    public static class DollOrder {
        public String ord_id, order_num, convert_num, create_time;
        public transient String remark;
        public int order_type;
        public Map<String, Object> express;
        public List<Map<String, Object>> toy_info = new ArrayList<>();
    }

    public static class Play {
        public String log_id, toy_name, front_cover, grab_id, video = "";
        public long create_time;
        /** 1 caught, 2 failed */
        public int outcome = 2;
        /** 0 none, 3 shipping, 4 exchanged, 5 appeal pending, 6 appeal won, 7 appeal lost */
        public int at_last;
        transient String toy_id, category;
    }

    public static class Notice {
        public String id, content, url = "", style = "1", number;
        /** 1 text, 10 reward (status 1 open, 2 taken), other: an appeal record */
        public int type, status;
        public long create_time, operate_time;
        transient int reward;
        transient boolean read;
    }

    public static class RechargeLog {
        public String title, brilliant;
        public long u_time;
    }

    public static class Card {
        public int daysLeft;
        public long lastDrawDay = Long.MIN_VALUE;
    }

    public static class PayOrder {
        public String order_num, g_id, userid;
        public boolean paid;
        public long pay_time;
    }

    public static class Device {
        public String device_id, toy_id, toy_name, front_cover, brilliant, l_brilliant = "", characteristic = "";
        /** 1 free, 2 in use, 3 under maintenance */
        public int infinite, state = 1;
        public transient String series_id, operate_id, player;
        public transient int people;
    }

    public static class Series {
        public String series_id, series_name, brilliant, l_brilliant = "", front_cover, i_picture = "", l_picture = "";
        public int total, free, use, s_infinite, s_lightning;
    }

    public static class Good {
        public String g_id, cash, name, info, give_info, goods_detailed, img, title;
        /** 20 week card, 30 month card, others diamond packs */
        public int goods_type, draw, brilliant, give;
        transient int group, days;
    }

    AppApi(StandInServer server) {
        this.server = server;
        String[][] toys = {{"S1", "T1", "小熊维尼", "20"}, {"S2", "T2", "皮卡丘", "30"}, {"S3", "T3", "哆啦A梦", "25"}};
        for (String[] t : toys) {
            Series s = new Series();
            s.series_id = t[0];
            s.series_name = t[2] + "系列";
            s.brilliant = t[3];
            s.front_cover = img(t[1]);
            series.add(s);
            for (int i = 1; i <= 3; i++) {
                Device d = new Device();
                d.device_id = "D" + t[0].charAt(1) + "00" + i;
                d.toy_id = t[1];
                d.toy_name = t[2];
                d.front_cover = img(t[1]);
                d.brilliant = t[3];
                d.series_id = t[0];
                d.operate_id = i == 1 ? "O1" : null;
                devices.put(d.device_id, d);
            }
        }
        devices.get("D3003").state = 3;
        banners.add(map("picture", img("banner1"), "url", "https://www.app.example/activity", "classification", "html"));
        good(1, "20", 20, "30.00", "周卡", 100, 50, 7);
        good(1, "30", 30, "98.00", "月卡", 300, 40, 30);
        good(2, "101", 10, "6.00", "60钻石", 60, 0, 0);
        good(2, "102", 10, "30.00", "300钻石", 300, 30, 0);
        good(2, "103", 10, "68.00", "680钻石", 680, 80, 0);
        good(3, "201", 11, "128.00", "1280钻石", 1280, 200, 0);
        good(3, "202", 11, "328.00", "3280钻石", 3280, 600, 0);
    }

    private void good(int group, String id, int type, String cash, String name, int brilliant, int give, int days) {
        Good g = new Good();
        g.group = group;
        g.g_id = id;
        g.goods_type = type;
        g.cash = cash;
        g.name = name;
        g.brilliant = brilliant;
        g.give = give;
        g.days = days;
        g.info = days > 0 ? "购买立得" + brilliant + "钻石,之后" + days + "天每天领取" + give + "钻石" : "购买得" + brilliant + "钻石" + (give > 0 ? ",另送" + give + "钻石" : "");
        g.give_info = days > 0 ? "每日可领" + give + "钻石" : give > 0 ? "另送" + give + "钻石" : "";
        g.goods_detailed = days > 0 ? days + "天共" + (brilliant + give * days) + "钻石" : "";
        g.img = img("goods" + id);
        g.title = cash.substring(0, cash.indexOf('.')) + "元得" + (brilliant + give) + "钻石";
        goods.put(id, g);
    }

    private String img(String name) {
        return server.url() + "/img/" + name + ".png";
    }

    // ------------------------------------------------------------------ accessors for tests and the other stand-ins

    public synchronized User user(String userid) {
        return users.get(userid);
    }

    /** The user whose login handed out this token, or null (the game socket's auth). */
    public synchronized User userByToken(String token) {
        return users.values().stream().filter(u -> u.token != null && u.token.equals(token)).findFirst().orElse(null);
    }

    public synchronized User userByUid(String uid) {
        return users.values().stream().filter(u -> uid.equals(u.uid)).findFirst().orElse(null);
    }

    /** Marks a pay order paid and credits what it bought; payResult then answers the pay time. */
    public synchronized void markPaid(String orderNum) {
        PayOrder o = payOrders.get(orderNum);
        if (o == null) throw new IllegalArgumentException("no pay order " + orderNum);
        if (o.paid) return;
        o.paid = true;
        o.pay_time = now();
        User u = users.get(o.userid);
        Good g = goods.get(o.g_id);
        u.brilliant += g.brilliant + (g.days > 0 ? 0 : g.give);
        if (g.days > 0) {
            Card c = u.cards.computeIfAbsent(g.g_id, k -> new Card());
            c.daysLeft += g.days;
        }
        RechargeLog r = new RechargeLog();
        r.title = g.name;
        r.brilliant = "+" + (g.brilliant + (g.days > 0 ? 0 : g.give));
        r.u_time = now();
        u.recharges.add(r);
    }

    /** Ends a round that gameStart began: caught puts the doll in the player's gift box. */
    public synchronized void settleGame(String logId, boolean caught) {
        for (User u : users.values()) {
            for (Play p : u.plays) {
                if (p.log_id.equals(logId)) {
                    if (caught && p.outcome != 1) addGift(u, p);
                    p.outcome = caught ? 1 : 2;
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no play " + logId);
    }

    /** Qiniu's form upload: a token from getQiNiuToken (ak<user>:<session>:<policy>) and a file; the key, or null. */
    public synchronized Object qiniuUpload(Map<String, String> f) {
        String[] t = f.getOrDefault("token", "").split(":");
        // Qiniu's real upload token is AccessKey:EncodedSign:EncodedPutPolicy, checked by an
        // HMAC-SHA1 signature. This stub reads the user id after "ak" and compares the middle part
        // with that user's session token instead. It also ignores the policy's scope and deadline,
        // which Qiniu enforces, so an expired token still works here.
        User u = t.length == 3 && t[0].startsWith("ak") ? users.get(t[0].substring(2)) : null;
        // On a bad token or a missing file this stub returns null. Qiniu instead answers with an
        // HTTP error status and an error JSON body.
        if (u == null || !t[1].equals(u.token) || empty(f.get("file"))) return null;
        // Without a key field, this stub names the file "file-" plus the crc32 field. Qiniu, when
        // the policy sets no saveKey, uses the file's hash as the key.
        String key = f.containsKey("key") ? f.get("key") : "file-" + f.get("crc32");
        uploads.put(key, f.get("file").getBytes(StandardCharsets.ISO_8859_1));
        // Qiniu's answer carries its own hash of the file content, and it rejects an upload whose
        // crc32 field does not match the file. This stub never checks the crc32 field and just
        // echoes it as the hash, so the hash is null when that field is absent.
        return map("key", key, "hash", f.get("crc32"));
    }

    // ------------------------------------------------------------------ dispatch

    /** Answers one call; the whole JSON answer is built under the lock. */
    public synchronized String handle(String name, Map<String, String> f) {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data = "login".equals(name) ? userJson(login(f)) : call(name, session(f), f);
            answer.put("code", OK);
            answer.put("msg", "success");
            answer.put("data", data);
        } catch (Fail e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        }
        String text = StandInServer.GSON.toJson(answer);
        // A first landing is the first login's answer only.
        if (answer.get("data") instanceof User) ((User) answer.get("data")).first_landing = "0";
        return text;
    }

    private User session(Map<String, String> f) {
        User u = users.get(f.get("user_id"));
        if (u == null || u.token == null || !u.token.equals(f.get("token"))) {
            throw new Fail(SESSION_INVALID, "登录已失效,请重新登录");
        }
        return u;
    }

    private Object call(String name, User u, Map<String, String> f) {
        if (failing.contains(name)) throw new Fail(2, "服务器繁忙,请稍后再试");
        switch (name) {
            // user
            case "getUserInfo":
                return userJson(u);
            case "uploadUMToken":
                u.umToken = f.get("device_token");
                return true;
            case "upDataNickname":
                return profile(u, f, "nickname");
            case "upDataGender":
                return profile(u, f, "sex");
            case "upDataHeard":
                return profile(u, f, "img");
            case "upDataLocationArea":
                return profile(u, f, "country", "province", "city", "area");
            case "getQiNiuToken":
                return map("qiniu_token", "ak" + u.userid + ":" + u.token + ":" + Base64.getUrlEncoder().encodeToString(
                        ("{\"scope\":\"videos\",\"deadline\":" + (now() + 3600) + "}").getBytes(StandardCharsets.UTF_8)),
                        "qiniu_token_ctime", now(), "qiniu_token_etime", now() + 3600);
            case "get_link_url": {
                String url = controlUrl != null ? controlUrl : server.url().replace("http://", "ws://") + "/game";
                return map("control_url", url, "chat_url", url);
            }
            case "upgradeVersion":
                return map("version_code", latestVersionCode, "switch_status", switchStatus,
                        "update_info", "新版本" + latestVersionCode, "url", "https://www.app.example/download");
            case "getOtherUserInfo": {
                User o = users.get(f.get("number"));
                if (o == null) throw new Fail(2, "用户不存在");
                List<Play> caught = sorted(o.plays, p -> p.outcome == 1, p -> p.create_time);
                return map("user_info", map("img", o.img, "nickname", o.nickname), "log_list", map("datalist", page(caught, f)));
            }
            case "submitReport":
                require(f, "report_id", "type_id");
                reports.add(f);
                return "举报成功";
            case "submitFeedback":
                require(f, "content");
                reports.add(f);
                return true;
            // sign-in, invitation, codes, notices
            case "getSignInfo":
                return signInfo(u);
            case "signUp":
                return signUp(u);
            case "show_invite":
                return map("invitation_code", code(u), "explain", "好友填写你的邀请码,双方各得20钻石");
            case "fill_in_invite":
                return fillInvite(u, require(f, "invitation_code")[0]);
            case "exchangeCode": {
                String code = require(f, "code")[0].toLowerCase();
                if (!GIFT_CODES.containsKey(code)) throw new Fail(2, "兑换码无效");
                if (!u.usedCodes.add(code)) throw new Fail(3, "兑换码已使用");
                u.brilliant += GIFT_CODES.get(code);
                return true;
            }
            case "shareGet": {
                int given = u.lastShareDay == today() ? 0 : 5;
                u.lastShareDay = today();
                u.brilliant += given;
                return map("brilliant", given);
            }
            case "sysNotification": {
                List<Notice> list = page(sorted(u.notices, n -> true, n -> n.create_time), f);
                list.forEach(n -> n.read = true);
                return list;
            }
            case "shareDraw": {
                Notice n = u.notices.stream().filter(x -> x.id.equals(f.get("id")) && x.type == 10).findFirst()
                        .orElseThrow(() -> new Fail(2, "奖励不存在"));
                if (n.status != 1) throw new Fail(3, "奖励已领取");
                n.status = 2;
                u.brilliant += n.reward;
                return true;
            }
            // machines and games
            case "fastEntrance":
                return map("banner", banners,
                        "fast_track", List.of(
                                map("type", 1, "title", series.get(0).series_name, "img", img("fast1"), "operate_id", "S1"),
                                map("type", 2, "title", "新品推荐", "img", img("fast2"), "operate_id", "O1"),
                                map("type", 3, "title", "快速开始", "img", img("fast3"), "operate_id", "D1001"),
                                map("type", 5, "title", "充值", "img", img("fast5")),
                                map("type", 6, "title", "签到", "img", img("fast6")),
                                map("type", 7, "title", "活动", "img", img("fast7"), "url", "https://www.app.example/activity"),
                                map("type", 8, "title", "官网", "img", img("fast8"), "url", "https://www.app.example/")));
            case "getSeriesList": {
                for (Series s : series) {
                    List<Device> in = devices.values().stream().filter(d -> d.series_id.equals(s.series_id)).collect(Collectors.toList());
                    s.total = in.size();
                    s.free = (int) in.stream().filter(d -> d.state == 1).count();
                    s.use = (int) in.stream().filter(d -> d.state == 2).count();
                }
                return map("datalist", page(series, f), "hasnext", hasNext(series, f));
            }
            case "getDollMachineList": {
                String s = f.get("series_id"), o = f.get("operate_id");
                List<Device> list = devices.values().stream()
                        .filter(d -> (empty(s) || s.equals(d.series_id)) && (empty(o) || o.equals(d.operate_id))).collect(Collectors.toList());
                return map("device_list", page(list, f), "hasnext", hasNext(list, f), "free_num", free(list));
            }
            case "fastSelect": {
                List<Device> list = devices.values().stream()
                        .filter(d -> d.toy_id.equals(f.get("toy_id")) && !d.device_id.equals(f.get("device_id"))).collect(Collectors.toList());
                return map("device_list", list, "hasnext", 0, "free_num", free(list));
            }
            case "getMachineInfo":
                return machineInfo(device(f));
            case "gameStart":
                return gameStart(u, device(f));
            case "gameOver": {
                Device d = device(f);
                if (u.userid.equals(d.player)) release(d);
                return true;
            }
            case "quitRoom": {
                Device d = device(f);
                d.people = Math.max(0, d.people - 1);
                if (u.userid.equals(d.player)) release(d);
                return true;
            }
            case "repairs":
                device(f);
                require(f, "content");
                reports.add(f);
                return true;
            case "getPlayHistory":
                return map("log_list", byDay(page(sorted(u.plays, p -> true, p -> p.create_time), f), p -> p.create_time));
            case "add_game_video": {
                Play p = play(u, f.get("log_id"));
                p.video = f.getOrDefault("video_name", "");
                return p.video;
            }
            case "feedBack": {
                Play p = play(u, f.get("log_id"));
                require(f, "category");
                if (p.outcome != 2) throw new Fail(2, "只有抓取失败的记录可以申诉");
                if (p.at_last >= 5) throw new Fail(3, "该记录已申诉");
                p.at_last = 5;
                p.category = f.get("category");
                Notice n = notice(u, 2, "申诉处理中");
                n.number = p.grab_id;
                n.operate_time = now();
                return true;
            }
            case "getFeedResule": {
                Play p = play(u, f.get("log_id"));
                return map("appeal_type", p.category == null ? 0 : Integer.parseInt(p.category), "detail", p.at_last,
                        "illustrate", p.at_last == 5 ? "客服正在处理您的申诉,请耐心等待" : p.at_last == 6 ? "申诉成功" : p.at_last == 7 ? "申诉未通过" : "");
            }
            // gifts, addresses, orders
            case "getGiftList": {
                u.gifts.forEach(g -> g.surplus = Math.max(0, g.expires - now()));
                return page(sorted(u.gifts, g -> true, g -> g.create_time), f);
            }
            case "giftConvert": {
                List<Gift> gs = gifts(u, f);
                return map("freight", freight(gs.size(), u.addresses.isEmpty() ? null : u.addresses.get(0)), "diamond", u.brilliant,
                        "count_jewel", worth(gs), "toy", gs, "address", u.addresses, "mailing_cue", "满2个娃娃包邮,单个娃娃运费10钻石(新疆、西藏20钻石)");
            }
            case "changePostCost": {
                List<Gift> gs = gifts(u, f);
                return freight(gs.size(), address(u, f));
            }
            case "creatOrdor":
                return createOrder(u, gifts(u, f), f);
            case "getDollOrderList":
                return page(u.orders, f);
            case "getAddressList":
                return u.addresses;
            case "addAddressReceived":
            case "modifyAddressReceived": {
                Address a = name.startsWith("add") ? new Address() : address(u, f);
                String[] v = require(f, "name", "phone", "province", "city", "detailed");
                a.name = v[0];
                a.phone = v[1];
                a.province = v[2];
                a.city = v[3];
                a.county = f.getOrDefault("county", "");
                a.detailed = v[4];
                if (a.address_id == null) {
                    a.address_id = id("A");
                    u.addresses.add(a);
                }
                return map("address_id", a.address_id);
            }
            case "deleteAddressReceived":
                u.addresses.remove(address(u, f));
                return map("address_id", f.get("address_id"));
            // shop, payments, draws
            case "getGoodsList": {
                List<Object> groups = new ArrayList<>();
                for (int group = 1; group <= 3; group++) {
                    List<Good> item = new ArrayList<>();
                    for (Good g : goods.values()) {
                        if (g.group != group) continue;
                        Card c = u.cards.get(g.g_id);
                        g.draw = c == null || c.daysLeft <= 0 ? 0 : c.lastDrawDay == today() ? 2 : 1;
                        item.add(g);
                    }
                    groups.add(map("type", group, "item", item));
                }
                return map("goods_list", groups, "banner", List.of(map("picture", img("recharge_banner"))));
            }
            case "pointRecharge":
                return goods.get("101");
            case "ky_pay": {
                Good g = goods.get(f.get("g_id"));
                if (g == null) throw new Fail(2, "商品不存在");
                PayOrder o = new PayOrder();
                o.order_num = id("P");
                o.g_id = g.g_id;
                o.userid = u.userid;
                payOrders.put(o.order_num, o);
                return map("order_num", o.order_num);
            }
            case "payResult": {
                PayOrder o = payOrders.get(f.get("order_num"));
                if (o == null || !o.userid.equals(u.userid)) throw new Fail(2, "订单不存在");
                if (!o.paid) throw new Fail(2, "支付未完成");
                return o.pay_time;
            }
            case "getRechargeHistory":
                return map("log_list", byDay(page(sorted(u.recharges, r -> true, r -> r.u_time), f), r -> r.u_time));
            case "clearAllRechargeHistory":
                u.recharges.clear();
                return map();
            case "drawBrilliantCheck": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Card> e : claimable(u, null)) list.add(map("g_id", e.getKey(), "give", goods.get(e.getKey()).give));
                if (list.isEmpty()) throw new Fail(2, "暂无可领取的钻石");
                return list;
            }
            case "drawBrilliant": {
                List<Map.Entry<String, Card>> cards = claimable(u, f.get("g_id"));
                if (cards.isEmpty()) throw new Fail(2, "暂无可领取的钻石");
                int total = 0;
                List<Object> cue = new ArrayList<>();
                for (Map.Entry<String, Card> e : cards) {
                    int give = goods.get(e.getKey()).give;
                    Card c = e.getValue();
                    c.lastDrawDay = today();
                    c.daysLeft--;
                    total += give;
                    cue.add(map("give_info", "已领取" + give + "钻石", "surplus", c.daysLeft));
                }
                u.brilliant += total;
                return map("check_apiece", total, "cue", cue);
            }
            case "getLottery_draw":
                return map("diamond", String.valueOf(u.brilliant), "gold", String.valueOf(u.gold), "lottery_fund", String.valueOf(LOTTERY_FUND),
                        "point_out", "每次开启消耗" + LOTTERY_FUND + "金币", "surplus", u.gold / LOTTERY_FUND);
            case "getLottery_draw_draw":
                return drawLottery(u);
            default:
                throw new Fail(2, "未知接口: " + name);
        }
    }

    // ------------------------------------------------------------------ user

    private User login(Map<String, String> f) {
        String uid = require(f, "uid")[0];
        User u = userByUid(uid);
        if (u == null && registrationClosed) throw new Fail(3, "暂停注册新用户");
        if (u == null) {
            u = new User();
            u.userid = String.valueOf(nextUserId++);
            u.uid = uid;
            u.username = uid;
            u.first_landing = "1";
            u.nickname = empty(f.get("nickname")) ? "玩家" + u.userid : f.get("nickname");
            u.img = f.getOrDefault("img", "");
            u.sex = empty(f.get("simgex")) ? "1" : f.get("simgex");
            users.put(u.userid, u);
            seed(u);
        } else {
            u.first_landing = "0";
        }
        u.logintype = f.getOrDefault("logintype", "5");
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u;
    }

    /** A new user starts with a few past plays, two dolls in the gift box and two notices. */
    private void seed(User u) {
        long day = 24 * 3600;
        Device[] d = {devices.get("D1001"), devices.get("D2001"), devices.get("D2002"), devices.get("D3001")};
        int[] outcome = {1, 2, 1, 1};
        int[] atLast = {0, 0, 0, 4};
        for (int i = 0; i < d.length; i++) {
            Play p = newPlay(u, d[i], now() - (i + 1) * day);
            p.outcome = outcome[i];
            p.at_last = atLast[i];
            if (outcome[i] == 1 && atLast[i] == 0) addGift(u, p);
        }
        notice(u, 1, "欢迎来到抓娃娃,祝你抓到心仪的娃娃!");
        notice(u, 10, "新手红包:10钻石").reward = 10;
    }

    private Object userJson(User u) {
        u.new_notify = (int) u.notices.stream().filter(n -> !n.read).count();
        return u;
    }

    private Object profile(User u, Map<String, String> f, String... keys) {
        String[] values = require(f, keys);
        Map<String, Object> changed = map();
        for (int i = 0; i < keys.length; i++) {
            try {
                User.class.getField(keys[i]).set(u, values[i]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            changed.put(keys[i], values[i]);
        }
        return changed;
    }

    private String code(User u) {
        return "Y" + u.userid;
    }

    private Object fillInvite(User u, String code) {
        User inviter = users.values().stream().filter(x -> code(x).equalsIgnoreCase(code)).findFirst().orElseThrow(() -> new Fail(2, "邀请码不存在"));
        if (inviter == u) throw new Fail(2, "不能填写自己的邀请码");
        if (u.invitedBy != null) throw new Fail(3, "已经填写过邀请码");
        u.invitedBy = inviter.userid;
        u.invitation = "1";
        u.brilliant += 20;
        inviter.brilliant += 20;
        return true;
    }

    private Object signInfo(User u) {
        boolean signedToday = u.lastSignDay == today();
        int done = signedToday ? u.signCount : u.signCount % SIGN_REWARD.length;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < SIGN_REWARD.length; i++) list.add(map("brilliant", String.valueOf(SIGN_REWARD[i]), "sign", i < done ? 1 : 0));
        return map("day", signedToday ? done : done + 1, "receive", signedToday ? 1 : 0, "sign_list", list);
    }

    private Object signUp(User u) {
        if (u.lastSignDay == today()) throw new Fail(2, "今日已签到");
        u.signCount = u.signCount % SIGN_REWARD.length + 1;
        u.lastSignDay = today();
        int got = SIGN_REWARD[u.signCount - 1];
        u.brilliant += got;
        return map("total_brilliant", u.brilliant, "now_brilliant", String.valueOf(got), "notify", "签到成功,获得" + got + "钻石",
                "notify_two", "明日签到可获得" + SIGN_REWARD[u.signCount % SIGN_REWARD.length] + "钻石");
    }

    private Notice notice(User u, int type, String content) {
        Notice n = new Notice();
        n.id = id("N");
        n.type = type;
        n.content = content;
        n.status = type == 10 ? 1 : 0;
        n.create_time = now();
        u.notices.add(n);
        return n;
    }

    // ------------------------------------------------------------------ games

    private Device device(Map<String, String> f) {
        Device d = devices.get(f.get("device_id"));
        if (d == null) throw new Fail(2, "机器不存在");
        return d;
    }

    private Object machineInfo(Device d) {
        User holder = d.player == null ? null : users.get(d.player);
        Object info = map("device_id", d.device_id, "toy_id", d.toy_id, "toy_name", d.toy_name, "brilliant", d.brilliant,
                "l_brilliant", d.l_brilliant, "infinite", d.infinite, "characteristic", d.characteristic,
                "front_live", "rtmp://127.0.0.1/live/" + d.device_id + "_front", "side_live", "rtmp://127.0.0.1/live/" + d.device_id + "_side",
                "front_num", "1", "side_num", "2", "people_number", d.people, "detail_img", List.of(d.front_cover),
                "employ_info", map("user_id", holder == null ? "100" : holder.userid, "img", holder == null ? "" : holder.img));
        d.people++;
        return info;
    }

    private Object gameStart(User u, Device d) {
        if (d.state == 3) throw new Fail(6, "机器维护中,请稍后再来");
        if (d.player != null && !d.player.equals(u.userid)) throw new Fail(2, "机器正在被其他玩家使用");
        int price = Integer.parseInt(d.infinite == 0 ? d.brilliant : d.l_brilliant);
        if (u.brilliant < price) throw new Fail(3, "钻石不足,请先充值");
        u.brilliant -= price;
        u.gold += price;
        d.player = u.userid;
        d.state = 2;
        Play p = newPlay(u, d, now());
        return map("log_id", p.log_id, "brilliant", d.brilliant, "l_brilliant", d.l_brilliant, "infinite", d.infinite, "surplus", 3,
                "characteristic", d.characteristic, "wait_time", 0, "total_time", 45, "playtime", 30, "prompt", "再抓一次,离成功更近一步");
    }

    void release(Device d) {
        d.player = null;
        d.state = 1;
    }

    private Play newPlay(User u, Device d, long time) {
        Play p = new Play();
        p.log_id = id("L");
        p.grab_id = "G" + p.log_id.substring(1);
        p.toy_id = d.toy_id;
        p.toy_name = d.toy_name;
        p.front_cover = d.front_cover;
        p.create_time = time;
        u.plays.add(p);
        return p;
    }

    private Play play(User u, String logId) {
        return u.plays.stream().filter(p -> p.log_id.equals(logId)).findFirst().orElseThrow(() -> new Fail(2, "记录不存在"));
    }

    private void addGift(User u, Play p) {
        Gift g = new Gift();
        g.sh_id = id("H");
        g.toy_id = p.toy_id;
        g.toy_name = p.toy_name;
        g.front_cover = p.front_cover;
        g.exchange = String.valueOf(devices.values().stream().filter(d -> d.toy_id.equals(p.toy_id)).findFirst().map(d -> Integer.parseInt(d.brilliant) * 5).orElse(100));
        g.create_time = p.create_time;
        g.expires = p.create_time + 15 * 24 * 3600;
        g.log_id = p.log_id;
        u.gifts.add(g);
    }

    private Object drawLottery(User u) {
        if (u.gold < LOTTERY_FUND) throw new Fail(2, "金币不足");
        u.gold -= LOTTERY_FUND;
        Object[] prize = PRIZES[u.draws++ % PRIZES.length];
        int type = (int) prize[2], amount = (int) prize[3];
        if (type == 2) u.gold += amount;
        if (type == 3) u.brilliant += amount;
        return map("prize", map("id", prize[0], "title", prize[1], "img", img("prize" + prize[0]), "type", type,
                        "detailed", amount > 0 ? "获得" + amount + prize[1] : "谢谢参与,再接再厉"),
                "gold", u.gold, "diamond", u.brilliant, "surplus", u.gold / LOTTERY_FUND, "point_out", "每次开启消耗" + LOTTERY_FUND + "金币");
    }

    // ------------------------------------------------------------------ gifts, orders, cards

    private List<Gift> gifts(User u, Map<String, String> f) {
        List<String> ids = Arrays.asList(require(f, "sh_ids")[0].split(","));
        List<Gift> gs = u.gifts.stream().filter(g -> ids.contains(g.sh_id)).collect(Collectors.toList());
        if (gs.size() != new HashSet<>(ids).size()) throw new Fail(2, "娃娃不存在");
        return gs;
    }

    private static int worth(List<Gift> gs) {
        return gs.stream().mapToInt(g -> Integer.parseInt(g.exchange)).sum();
    }

    /** Two dolls or more ship free; one costs 10 diamonds, 20 to Xinjiang or Tibet. */
    private static int freight(int dolls, Address a) {
        return dolls >= 2 ? 0 : a != null && (a.province.startsWith("新疆") || a.province.startsWith("西藏")) ? 20 : 10;
    }

    private Address address(User u, Map<String, String> f) {
        return u.addresses.stream().filter(a -> a.address_id.equals(f.get("address_id"))).findFirst().orElseThrow(() -> new Fail(2, "地址不存在"));
    }

    private Object createOrder(User u, List<Gift> gs, Map<String, String> f) {
        String type = f.get("order_type");
        int freight = 0;
        if ("1".equals(type)) {
            freight = freight(gs.size(), address(u, f));
            if (u.brilliant < freight) throw new Fail(3, "钻石不足");
            u.brilliant -= freight;
        } else if ("2".equals(type)) {
            u.brilliant += worth(gs);
        } else {
            throw new Fail(2, "订单类型错误");
        }
        DollOrder o = new DollOrder();
        o.ord_id = id("O");
        o.order_num = "D" + o.ord_id.substring(1);
        o.order_type = Integer.parseInt(type);
        o.remark = f.get("remark");
        o.convert_num = "1".equals(type) ? String.valueOf(gs.size()) : String.valueOf(worth(gs));
        o.create_time = String.valueOf(now());
        o.express = map("order_id", o.ord_id, "ex_name", "", "outlay", String.valueOf(freight), "ex_num", "", "status", "0");
        for (Gift g : gs) {
            o.toy_info.add(map("toy_id", g.toy_id, "order_id", o.ord_id, "exchange", g.exchange, "toy_name", g.toy_name, "front_cover", g.front_cover));
            u.plays.stream().filter(p -> p.log_id.equals(g.log_id)).forEach(p -> p.at_last = "1".equals(type) ? 3 : 4);
        }
        u.gifts.removeAll(gs);
        u.orders.add(0, o);
        return o.order_num;
    }

    /** Cards with days left whose diamonds were not yet taken today (only gId's when given). */
    private List<Map.Entry<String, Card>> claimable(User u, String gId) {
        return u.cards.entrySet().stream()
                .filter(e -> (empty(gId) || e.getKey().equals(gId)) && e.getValue().daysLeft > 0 && e.getValue().lastDrawDay != today())
                .collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ helpers

    private static String[] require(Map<String, String> f, String... keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = f.get(keys[i]);
            if (empty(values[i])) throw new Fail(2, "缺少参数 " + keys[i]);
        }
        return values;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long today() {
        return LocalDate.now().toEpochDay() + dayOffset;
    }

    private static int free(List<Device> list) {
        return (int) list.stream().filter(d -> d.state == 1).count();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> sorted(List<T> list, Predicate<T> keep, ToLongFunction<T> time) {
        return list.stream().filter(keep).sorted(Comparator.comparingLong(time).reversed()).collect(Collectors.toList());
    }

    private static int pageNo(Map<String, String> f) {
        try {
            return Math.max(1, Integer.parseInt(f.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> page(List<T> all, Map<String, String> f) {
        int from = (pageNo(f) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static int hasNext(List<?> all, Map<String, String> f) {
        return pageNo(f) * PAGE < all.size() ? 1 : 0;
    }

    /** Groups newest-first items by calendar day: [{"time":"2018-01-02","array_child":[...]}]. */
    private static <T> List<Object> byDay(List<T> items, ToLongFunction<T> time) {
        List<Object> groups = new ArrayList<>();
        String last = null;
        List<T> current = null;
        for (T t : items) {
            String day = Instant.ofEpochSecond(time.applyAsLong(t)).atZone(ZoneId.systemDefault()).toLocalDate().toString();
            if (!Objects.equals(day, last)) {
                current = new ArrayList<>();
                groups.add(map("time", day, "array_child", current));
                last = day;
            }
            current.add(t);
        }
        return groups;
    }
}

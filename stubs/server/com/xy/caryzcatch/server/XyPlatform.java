/*
 * Serves the platform's config, login and pay calls and WeChat's OAuth calls from in-memory maps,
 * all under this object's lock. An access token from access_token is needed by userinfo and
 * wxlogin, the id wxlogin hands out is the uid a pay order must carry, and a vendor order must
 * name a stored wp_pid with the same pay_rmb and a matching signature over its other fields.
 */
package com.xy.caryzcatch.server;

import com.xy.xyyou.lib.util.AESUtil;
import com.xy.xyyou.lib.util.XYPayUtils;
import com.xy.xyyou.lib.xyapi.SignUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stands in for the XY platform (/mgsdk/sdkconfig, /mgsdk/account/wxlogin, /mgsdk/pay), its pay
 * vendor (/index.php?action=…; its orders stay unpaid) and WeChat's web API
 * (/sns/oauth2/access_token, /sns/userinfo). The config travels AES-encrypted with the SDK's own
 * AESUtil; WeChat's codes, tokens and users are derived from what the requests carry.
 */
public class XyPlatform {
    static final String AES_KEY = "YOUR_AES_KEY";
    /** The WeChat app id and secret that the platform's config hands to the SDK. */
    public static final String WX_APP_ID = "wx5c0a1b2c3d4e5f60";
    public static final String WX_SECRET = "platform-wx-secret";

    private final StandInServer server;
    /** WeChat access token → openid, and openid → XY user id. */
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Map<String, String> xyIds = new HashMap<>();
    /** The config's pay route: "sdk" (native) or "h5" (the browser). */
    public String payType = "sdk";
    /** When set, WeChat logins are refused with this reason under an error status. */
    public String loginRefusal;
    /** XY pay orders by wp_pid, and the vendor's orders by f_id: the queries that made them. */
    public final Map<String, Map<String, String>> xyOrders = new LinkedHashMap<>(), vendorOrders = new LinkedHashMap<>();

    XyPlatform(StandInServer server) {
        this.server = server;
    }

    synchronized MockResponse handle(String path, Map<String, String> q) {
        switch (path) {
            case "/mgsdk/sdkconfig":
                return config(q);
            case "/sns/oauth2/access_token":
                return accessToken(q);
            case "/sns/userinfo":
                return userInfo(q);
            case "/mgsdk/account/wxlogin":
                return wxLogin(q);
            case "/mgsdk/pay":
                return xyOrder(q);
            case "/index.php":
                return vendorOrder(q);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse config(Map<String, String> q) {
        String request = AESUtil.Decrypt(q.get("o"), AES_KEY, q.get("t"));
        if (request == null || !request.contains("appid=")) {
            return StandInServer.json(map("errno", 1, "msg", "bad request", "result", null));
        }
        Map<String, Object> config = map("pay", payType, "alipay", "1", "weixin", "1",
                "h5", server.url() + "/mgsdk/h5pay", "resource_id", "1001", "appid", WX_APP_ID, "sec", WX_SECRET);
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        String o = AESUtil.Encrypt(StandInServer.GSON.toJson(config), AES_KEY, t);
        return StandInServer.json(map("errno", 0, "msg", "ok", "result", map("t", t, "o", o)));
    }

    private MockResponse accessToken(Map<String, String> q) {
        String code = q.get("code");
        // Any non-empty code is accepted, as often as it is sent, and grant_type is ignored,
        // unlike WeChat, where a code works only once and expires after a few minutes.
        if (!WX_APP_ID.equals(q.get("appid")) || !WX_SECRET.equals(q.get("secret")) || code == null || code.isEmpty()) {
            return StandInServer.json(map("errcode", 40029, "errmsg", "invalid code"));
        }
        String openId = "o" + md5(code).substring(0, 12);
        String token = "wxat-" + md5(openId + System.nanoTime()).substring(0, 16);
        wxTokens.put(token, openId);
        return StandInServer.json(map("openid", openId, "unionid", "u" + openId, "access_token", token));
    }

    private MockResponse userInfo(Map<String, String> q) {
        String openId = wxTokens.get(q.get("access_token"));
        if (openId == null || !openId.equals(q.get("openid"))) {
            return StandInServer.json(map("errcode", 40001, "errmsg", "invalid access_token"));
        }
        return StandInServer.json(map("nickname", "微信用户" + openId.substring(1, 5), "sex", "1",
                "headimgurl", server.url() + "/img/" + openId + ".png"));
    }

    private MockResponse wxLogin(Map<String, String> q) {
        String openId = wxTokens.get(q.get("access_token"));
        if (openId == null || !openId.equals(q.get("openid"))) {
            return StandInServer.json(map("error", "fail", "message", null));
        }
        if (loginRefusal != null) return StandInServer.json(map("error", "fail", "message", map("msg", loginRefusal)));
        String id = xyIds.computeIfAbsent(openId, k -> String.valueOf(100000 + xyIds.size()));
        return StandInServer.json(map("error", "success", "message", map("id", id, "nickname", q.get("nickname"),
                "sex", q.get("sex"), "headimgurl", q.get("headimgurl"),
                "login_time", String.valueOf(System.currentTimeMillis() / 1000), "access_token", q.get("access_token"))));
    }

    private MockResponse xyOrder(Map<String, String> q) {
        if (q.get("app_order_id") == null || q.get("pay_rmb") == null || !xyIds.containsValue(q.get("uid"))) {
            return StandInServer.json(map("error", "fail", "message", null));
        }
        String wpPid = "WP" + md5(q.get("app_order_id") + q.get("uid")).substring(0, 16);
        xyOrders.put(wpPid, q);
        return StandInServer.json(map("error", "success", "message", map("wp_pid", wpPid, "callbackurl", server.url() + "/mgsdk/notify")));
    }

    private MockResponse vendorOrder(Map<String, String> q) {
        Map<String, String> signed = new HashMap<>(q);
        signed.keySet().removeAll(java.util.List.of("action", "resource_id", "sign"));
        Map<String, String> xy = xyOrders.get(q.get("app_order_id"));
        if (xy == null || !md5(XYPayUtils.getSignature(signed)).equals(q.get("sign")) || !xy.get("pay_rmb").equals(q.get("pay_rmb"))) {
            return StandInServer.json(map("code", 0, "ret", 1, "msg", "sign error"));
        }
        String fid = "F" + md5(q.get("app_order_id") + q.get("action")).substring(0, 16);
        vendorOrders.put(fid, q);
        return StandInServer.json(map("code", 1, "ret", 0, "msg", "ok", "f_id", fid, "data", map("token_id", "tk" + fid, "order_id", fid)));
    }

    static String md5(String text) {
        try {
            return SignUtil.getSign(text, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }
}

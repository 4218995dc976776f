/*
 * Holds the app keys and secrets for two social-login platforms in private static fields and
 * exposes each through a static getter; nothing in this class reassigns them.
 */
package com.xy.caryzcatch.util;

public class KeyTool {
    private static String WEIXINAPPKEY = "YOUR_WEIXIN_APP_ID";
    private static String WEIXINSECRET = "YOUR_WEIXIN_SECRET";

    private static String QQZONEAPPKEY = "YOUR_QQ_APP_ID";
    private static String QQZONESECRET = "YOUR_QQ_APP_SECRET";


    public static String getWEIXINAPPKEY() {
        return WEIXINAPPKEY;
    }

    public static String getWEIXINSECRET() {
        return WEIXINSECRET;
    }

    public static String getQQZONEAPPKEY() {
        return QQZONEAPPKEY;
    }

    public static String getQQZONESECRET() {
        return QQZONESECRET;
    }
}

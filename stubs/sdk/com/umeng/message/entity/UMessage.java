// Stand-in for com.umeng.message.entity.UMessage (Umeng push): a received push message.
package com.umeng.message.entity;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String title, text, after_open, url, activity, custom;
}

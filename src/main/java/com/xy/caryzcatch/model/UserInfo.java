package com.xy.caryzcatch.model;

/**
 * The signed-in user as the server returns it. The whole JSON is also copied into SharedPreferenceUtil.
 */
public class UserInfo {
    private String userid;
    private int new_notify;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getNew_notify() {
        return new_notify;
    }

    public void setNew_notify(int new_notify) {
        this.new_notify = new_notify;
    }
}

/*
 * Carries one in-app message: an int type drawn from the constants below, plus optional payloads
 * in msg, obj, arg1, id and a show-progress flag. A sender creates an instance, sets type and
 * fills whichever payloads that type uses; a receiver switches on getType. It implements Android's
 * Parcelable, with a CREATOR that rebuilds instances through the Parcel constructor.
 */
package com.xy.caryzcatch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EventBusMode implements Parcelable {
    /**
     * Type codes are distinct ints compared by value, so a new code must not reuse an existing
     * number.
     */
    public static final int ONLogoutSuccess = 2;                       //用户掉线
    public static final int NOTENOUGHDIAMOND = 3;
    public static final int FEEDBACKSUCCESS = 4;                       //反馈成功
    public static final int PAYSUCCESS = 5;                            //支付成功
    public static final int START_AVATAR = 7;
    public static final int NETWORK_NONE = 8;                          //没有网络
    public static final int NETWORK_REAL = 9;                          //网络恢复正常
    public static final int UNLOCK = 10;
    public static final int GIFTREFREASH = 11;                         //刷新礼品
    public static final int SOCKETSUCCESS = 12;                        //socket连接成功
    public static final int LOG = 13;                                  //socket日志
    public static final int REFREASHLIST = 14;                         //刷新列表
    public static final int UPLOAD_PROGRESS = 15;                      //上传七牛云进度
    public static final int UPLOAD_SUCCESS = 16;                       //上传七牛云成功
    public static final int UPLOAD_ERROR = 17;                         //上传七牛云失败
    public static final int CHECKDRAWBRILLIANT = 18;                   //查询送红包

    //*****************************成员变量***********************************************

    private String msg;
    /**
     * Untyped payload: the receiver must cast it to the class the sender stored for that type, and
     * a wrong cast throws ClassCastException.
     */
    private Object obj;
    private int type;
    private int arg1;
    private boolean isShowProgress;
    private String id;





    //*****************************EventMsg***********************************************

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isShowProgress() {
        return isShowProgress;
    }

    public void setShowProgress(boolean showProgress) {
        isShowProgress = showProgress;
    }

    public int getType() {
        return type;
    }

    /**
     * Unlike the other setters it returns this, allowing new EventBusMode().setType(PAYSUCCESS) in
     * one expression.
     */
    public EventBusMode setType(int type) {
        this.type = type;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }


    //*****************************Parcelable***********************************************

    public EventBusMode() {
    }

    protected EventBusMode(Parcel in) {
    }

    /**
     * Android's Parcelable contract looks up this public static CREATOR; newArray returns an array
     * of the given size holding only nulls.
     */
    public static final Creator<EventBusMode> CREATOR = new Creator<EventBusMode>() {
        @Override
        public EventBusMode createFromParcel(Parcel in) {
            return new EventBusMode(in);
        }

        @Override
        public EventBusMode[] newArray(int size) {
            return new EventBusMode[size];
        }
    };

    /**
     * 0 signals that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }
}

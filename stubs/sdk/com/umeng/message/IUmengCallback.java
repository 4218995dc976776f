// Stand-in for com.umeng.message.IUmengCallback (Umeng push): the outcome of enable()/disable().
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String error, String info);
}

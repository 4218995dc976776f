// Stand-in for com.umeng.message.IUmengRegisterCallback (Umeng push): the outcome of register().
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String error, String info);
}

/*
 * Wraps the Umeng PushAgent in a lazily created singleton. The first getInstance() builds the
 * agent from BaseApp, copies the debug flag from Contact and installs a click handler; register()
 * then obtains a device token, applies the user's stored push preference, uploads the token for
 * logged-in users and stores it in Contact, where onActivityCreate looks for it before reporting
 * app start.
 */
package com.xy.caryzcatch.util;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.ui.EmptyActivity;

/**
 * 推送通知管理类
 */
public class NotificationManage {
    private PushAgent pushAgent;

    private static NotificationManage notificationManage;

    /**
     * Contact.setDebug must be called before the first getInstance(), since the flag is read only
     * here.
     */
    private NotificationManage() {
        pushAgent = PushAgent.getInstance(BaseApp.getBaseApp());
        pushAgent.setDebugMode(Contact.isDebug());
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // NEW_TASK is added because the handler's context may not be an activity.
                Intent intent = new Intent(context,EmptyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    public void register() {
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                if (SharedPreferenceUtil.getInstance().getNotification()) {
                    NotificationManage.getInstance().enablePush();
                } else {
                    NotificationManage.getInstance().disablePush();
                }
                // The upload needs a non-empty user id, so a device registered before login is not
                // uploaded here.
                if (!TextUtil.isEmpty(SharedPreferenceUtil.getInstance().getUserId()))
                    ApiStore.getInstance().uploadUMToken(deviceToken);
                Contact.setUMToken(deviceToken);
                LogUtil.e("deviceToken:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s2) {
                LogUtil.e("error:" + s + "     info" + s2);
            }
        });
    }

    public static NotificationManage getInstance() {
        if (notificationManage == null)
            notificationManage = new NotificationManage();
        return notificationManage;
    }


    /**
     * Reporting app start is skipped until register has stored a token.
     */
    public void onActivityCreate() {
        if (!TextUtil.isEmpty(Contact.getUMToken()))
            pushAgent.onAppStart();
    }

    public void enablePush() {
        // Both callbacks are empty, so whether enabling or disabling succeeded is not reported.
        pushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s2) {

            }
        });
    }

    public void disablePush() {
        pushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s2) {

            }
        });
    }

}

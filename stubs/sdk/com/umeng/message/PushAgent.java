// Stand-in for com.umeng.message.PushAgent (Umeng push): the push service. There is no push
// server here: register() answers with this install's device token, enable()/disable() switch
// delivery; callbacks arrive on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugMode, enabled = true;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + androidId).getBytes()).toString();
        main.post(() -> callback.onSuccess(token));
    }

    /** Counts an app start for the push statistics; nothing to send here. */
    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        main.post(callback::onSuccess);
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        main.post(callback::onSuccess);
    }
}

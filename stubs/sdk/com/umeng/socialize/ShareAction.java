// Stand-in for com.umeng.socialize.ShareAction (Umeng share): share() reports onStart, then hands
// the page to the platform's app (ACTION_SEND to its package) and reports onResult, or onError
// when that app is not installed. Callbacks arrive on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onResult is reported as soon as the platform app has been started, whether or not the user
     * finishes the share there, and onCancel is never called; the real SDK reports the outcome the
     * platform app returns.
     */
    public void share() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onStart(platform);
            Throwable error = null;
            if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
                error = new IllegalStateException("没有安装应用");
            } else {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(platform.getAppPackage());
                if (web != null) {
                    send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
                    send.putExtra(Intent.EXTRA_TEXT, web.getDescription() + " " + web.toUrl());
                }
                try {
                    activity.startActivity(send);
                } catch (ActivityNotFoundException e) {
                    error = e;
                }
            }
            if (listener == null) return;
            if (error != null) listener.onError(platform, error);
            else listener.onResult(platform);
        });
    }
}

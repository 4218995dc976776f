// Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions 0.9): grants are read
// from the device. request() asks the system (from an Activity) for what is missing and emits
// whether every permission is granted when it is subscribed.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RxPermissions {
    private final Context mCtx;

    private RxPermissions(Context ctx) {
        mCtx = ctx;
    }

    public static RxPermissions getInstance(Context ctx) {
        return new RxPermissions(ctx);
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mCtx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) if (!isGranted(p)) missing.add(p);
            if (!missing.isEmpty() && mCtx instanceof Activity)
                ActivityCompat.requestPermissions((Activity) mCtx, missing.toArray(new String[0]), 42);
            return Observable.just(missing.isEmpty());
        });
    }
}

// Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions 0.9): grants are read
// from the device. request() emits true at once when every permission is granted already;
// otherwise a headless support Fragment asks the system for what is missing, and the user's
// answer is emitted when the permission result arrives.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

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
            if (missing.isEmpty()) return Observable.just(true);
            if (!(mCtx instanceof FragmentActivity)) return Observable.just(false);
            AskFragment ask = new AskFragment();
            ((FragmentActivity) mCtx).getSupportFragmentManager().beginTransaction().add(ask, AskFragment.class.getName()).commitNow();
            ask.requestPermissions(missing.toArray(new String[0]), 42);
            return ask.answer;
        });
    }

    /** Makes the system's request and receives its result. */
    public static class AskFragment extends Fragment {
        final PublishSubject<Boolean> answer = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            answer.onNext(granted);
            answer.onCompleted();
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

package com.xy.caryzcatch.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Turns connectivity broadcasts into NetState codes (997 none, 998 WiFi, 999 mobile).
 */
public class NetStateUtil {

    public interface OnNetChangeListener {
        void onNetStateChange(int netWorkState);
    }

    /**
     * Registers on the application context for the life of the process. The listener hears only
     * real changes: the sticky broadcast delivered on registration repeats the current state and
     * is not passed on.
     */
    public static void registerNetStateBroadcastReceiver(Context context, final OnNetChangeListener listener) {
        final Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            private int lastState = NetState.getNetWorkState(appContext);

            @Override
            public void onReceive(Context c, Intent intent) {
                int state = NetState.getNetWorkState(appContext);
                if (state != lastState) {
                    lastState = state;
                    if (listener != null) {
                        listener.onNetStateChange(state);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

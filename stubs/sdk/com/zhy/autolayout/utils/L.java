// Stand-in for com.zhy.autolayout.utils.L (AutoLayout): the library's switchable log.
package com.zhy.autolayout.utils;

import android.util.Log;

public class L {
    public static boolean debug = false;

    public static void e(String msg) {
        if (debug) Log.e("AUTO_LAYOUT", msg);
    }
}

/*
 * Writes error-level log lines under one tag, only while Contact.isShLog() is true.
 */
package com.xy.caryzcatch.util;

import android.util.Log;

public class LogUtil {

    public static void e(String str) {
        if (Contact.isShLog())
            Log.e("DollMachine", str);
    }
}

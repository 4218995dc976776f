package com.xy.caryzcatch.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App information helpers.
 */
public class UtilTools {

    /**
     * The manifest versionName, e.g. "1.0.0"; with prefix true it reads "V1.0.0". "" when the
     * package cannot be read.
     */
    public static String getAppVersionName(Context context, boolean prefix) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) versionName = "";
        return prefix ? "V" + versionName : versionName;
    }
}

// Stand-in for com.zhy.autolayout.config.AutoLayoutConifg (AutoLayout): the design size from the
// manifest meta-data design_width/design_height and the screen size in pixels.
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zhy.autolayout.utils.L;

public class AutoLayoutConifg {
    private static final AutoLayoutConifg sInstance = new AutoLayoutConifg();
    private int mScreenWidth, mScreenHeight, mDesignWidth, mDesignHeight;
    private boolean useDeviceSize, inited;

    public static AutoLayoutConifg getInstance() {
        return sInstance;
    }

    /** Screen size including system bars (the display's real size). */
    public AutoLayoutConifg useDeviceSize() {
        useDeviceSize = true;
        return this;
    }

    /** Reads the design size and measures the screen; only the first call does the work. */
    public void init(Context context) {
        if (inited) return;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                mDesignWidth = meta.getInt("design_width");
                mDesignHeight = meta.getInt("design_height");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (mDesignWidth <= 0 || mDesignHeight <= 0)
            throw new RuntimeException("you must set design_width and design_height  in your manifest file.");
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (useDeviceSize) display.getRealMetrics(metrics);
        else display.getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        inited = true;
        L.e(" screenWidth =" + mScreenWidth + " ,screenHeight = " + mScreenHeight
                + " ,designWidth =" + mDesignWidth + " ,designHeight = " + mDesignHeight);
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getDesignWidth() {
        return mDesignWidth;
    }

    public int getDesignHeight() {
        return mDesignHeight;
    }
}

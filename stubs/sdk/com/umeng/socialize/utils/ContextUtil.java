// Stand-in for com.umeng.socialize.utils.ContextUtil (Umeng share): the context the share SDK
// works with.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

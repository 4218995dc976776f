/*
 * Every log call checks a static level that init sets from the app's debuggable flag.
 */
package com.xy.xyyou.lib.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log: everything in a debuggable build (LogLevel.FULL), nothing otherwise.
 */
public class Logger {
	private static final String TAG = "xy";
	/**
	 * Until init runs the level is FULL, so early messages are logged in any build.
	 */
	private static LogLevel level = LogLevel.FULL;

	public static void init(Application application) {
		level = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
				? LogLevel.FULL : LogLevel.NONE;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (level == LogLevel.FULL)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (level == LogLevel.FULL)
			Log.e(tag, msg);
	}
}

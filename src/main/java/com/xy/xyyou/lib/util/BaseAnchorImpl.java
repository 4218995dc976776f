/*
 * Holds process-wide static SDK state and performs startup. init stores the application context,
 * initialises logging and foreground tracking, then requests app activation and finally marks
 * initialisation done.
 */
package com.xy.xyyou.lib.util;

import android.app.Application;
import android.content.Context;

public class BaseAnchorImpl {

	// 判断是否已经初始化
	private static boolean hasInit = false;
	public static Context sAppContext;
	public static final String VERSION_NAME = "3.0.3";
	// 是否登录成功
	public static boolean sIsLoginSuccess = false;
	// 手机号码
	public static String mPhone = "";
	public static int sIsBean = 1;

	public void init(Application application) {
		sAppContext = application.getApplicationContext();
		Logger.init(application);
		Foreground.init(application);

		UsrMgr.the().doAppActivation(application);
		hasInit = true;
	}
}

package com.xy.xyyou.lib.util;

import android.app.Application;

public class UsrMgr {
	private static final UsrMgr INSTANCE = new UsrMgr();

	public static UsrMgr the() {
		return INSTANCE;
	}

	/**
	 * Marks the app activated on this device the first time it starts.
	 */
	public void doAppActivation(Application application) {
		if (!PreferenceUtils.isActivation(application)) {
			Logger.d("activation, device " + PreferenceUtils.getIMEI(application));
			PreferenceUtils.setActivation(application, true);
		}
	}
}

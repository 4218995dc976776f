/*
 * init registers the callback on the Application. It then writes each resumed activity into the
 * static field that YpfUtils reads, and clears that field on pause. The other lifecycle callbacks
 * do nothing.
 */
package com.xy.xyyou.lib.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps YpfUtils.currentTopActivity on the activity that is in the foreground, so the SDK's
 * progress dialog opens over it.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	public static void init(Application application) {
		application.registerActivityLifecycleCallbacks(new Foreground());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		YpfUtils.currentTopActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// The field is cleared only if the pausing activity is still the one recorded. This way a
		// pause that arrives after another activity's resume does not wipe out the newer entry.
		if (YpfUtils.currentTopActivity == activity)
			YpfUtils.currentTopActivity = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}

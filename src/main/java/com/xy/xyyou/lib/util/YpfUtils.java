/*
 * Keeps app-wide static UI state: a list of open activities, one counted loading dialog with the
 * network actions it covers, and two CountDownTimers. Callers register activities with addToStack
 * and popFromStack; the last entry serves as the current activity when currentTopActivity is null
 * or finishing. Each showProgress raises progressNum and restarts a 30-second timer, and each
 * dismissProgress lowers it. The shared dialog closes only when the count reaches zero or the
 * timer fires. Pressing back on the dialog moves the pending actions to a cancel list, and
 * validateCancelActionStack consumes that list one entry at a time.
 */
package com.xy.xyyou.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

public class YpfUtils {
	static final String LOG_TAG = "PullToRefresh";
	/**
	 * Activities in the order addToStack was called, with the last entry as the top; the list
	 * stays null until the first add.
	 */
	private static ArrayList<Activity> activityStack = null;
	/**
	 * Set by callers; getCurrentActivity prefers it over the stack while it is not finishing.
	 */
	public static Activity currentTopActivity = null;
	//自动退出的Timer
	private static CountDownTimer appExistTimer = null;
	//自动关闭Progress的Timer
	private static CountDownTimer progressExistTimer = null;
	/**
	 * actionStack collects actions passed to setAction; the back key moves them into
	 * actionCancelStack.
	 */
	private static ArrayList<NetWorkAction> actionCancelStack = null;
	private static ArrayList<NetWorkAction> actionStack = null;
	/**
	 * Number of showProgress calls not yet matched by dismissProgress; it is clamped at 0.
	 */
	private static int progressNum = 0;
	private static Dialog mLoadingDialiog = null;
	
	/**
	 * Returns true only the first time an action is checked after a cancel, because the matching
	 * entry is removed; ArrayList.remove(Object) drops the first equal element.
	 */
	public static boolean validateCancelActionStack(NetWorkAction action){
		boolean validate = false;
		if(actionCancelStack != null && actionCancelStack.size() > 0 && actionCancelStack.contains(action)){
			validate = true;
			actionCancelStack.remove(action);
		}
		return validate;
	}
	
	/**
	 * 清空前面的页面
	 */
	public static void clearHomeStack() {
		if (activityStack != null) {
			// Keeps only the last activity and finishes the rest from the oldest; for example, [A,
			// B, C] finishes A and then B, leaving [C].
			while (activityStack.size() > 1) {
				Activity act = activityStack.remove(0);
				if(act != null){
					act.finish();
				}
			}
		}
	}

	public static Context getCurrentContext() {
		Context mContext;
		if (activityStack != null && activityStack.size() > 0) {
			mContext = activityStack.get(activityStack.size() - 1);
		} else {
			// With no tracked activity, the application context is returned instead.
			mContext = BaseAnchorImpl.sAppContext;
		}
		return mContext;
	}

	public static Activity getCurrentActivity() {
		Activity activity = null;
		if (currentTopActivity != null && !currentTopActivity.isFinishing()) {
			activity = currentTopActivity;
		} else {
			if (activityStack != null && activityStack.size() > 0) {
				activity = activityStack.get(activityStack.size() - 1);
			}
		}
		return activity;
	}

	/**
	 * 添加到堆栈
	 */

	public static void addToStack(Activity act) {
		if (activityStack == null) {
			activityStack = new ArrayList<Activity>();
		}
		activityStack.add(act);
	}

	/**
	 * 从堆栈中移除
	 */

	public static void popFromStack(Activity act) {
		// Creating the list here lets popFromStack run before any add; removing an absent activity
		// changes nothing.
		if (activityStack == null) {
			activityStack = new ArrayList<Activity>();
		}
		activityStack.remove(act);
	}

	public static void popActivity(Class cls) {
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				Activity activity = activityStack.get(i);
				// Class.equals matches the exact class only, so subclasses are skipped, and the
				// break ensures only the first match is finished.
				if (activity != null && activity.getClass().equals(cls)) {
					popFromStack(activity);
					activity.finish();
					break;
				}
			}
		}
	}

	/**
	 * 退出程序
	 */
	public static void exitApp(Context context) {
		if (activityStack != null) {
			// Every tracked activity is finished, but the list itself is not cleared here.
			for (Activity act : activityStack) {
				if (act != null) {
					act.finish();
				}
			}
		}
	}

	public static void startExitAppTimer() {
		if (appExistTimer != null) {
			appExistTimer.cancel();
			appExistTimer = null;
		}
		// 15 * 60 * 1000 = 900000 ms (15 minutes); the tick interval equals the duration, so
		// onFinish fires once and onTick does nothing.
		long appTimer = 15 * 60 * 1000;
		appExistTimer = new CountDownTimer(appTimer, appTimer) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// The field is cleared first, so a later startExitAppTimer finds nothing to
				// cancel.
				YpfUtils.stopExitAppTimer();
				YpfUtils.exitApp(getCurrentContext());
			}
		};
		appExistTimer.start();
	}

	public static void showProgress(NetWorkAction action) {

		Activity activity = getCurrentActivity();

		if (activity != null && !activity.isFinishing()) {

			// Climbs to the outermost parent so the dialog attaches to the host of an embedded
			// child activity.
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}

			// Records the action for back-key cancelling, bumps the count and restarts the timer,
			// then shows the dialog.
			setAction(action);
			addProgress();
			showProgressDialog(activity);
		}
	}

	/**
	 * Same as showProgress() but for a given activity, and it records no action.
	 */
	public static void showProgress(Activity activity, int nulls) {
		if (activity != null && !activity.isFinishing()) {
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			addProgress();
			showProgressDialog(activity);
		}
	}

	public static void showProgress() {
		Activity activity = getCurrentActivity();
		if (activity != null && !activity.isFinishing()) {
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			addProgress();
			showProgressDialog(activity);
		}
	}

	public static void showProgressDialog(Activity activity) {
		try {
			// One dialog is shared by all callers and created only when null, so later calls reuse
			// the first owner even if the current activity has changed.
			if (mLoadingDialiog == null) {
				mLoadingDialiog = DialogUtils.createLoadingDialog(activity, "");
				mLoadingDialiog.setCancelable(false);
				mLoadingDialiog.setOwnerActivity(activity);
				mLoadingDialiog.setOnKeyListener(onKeyListener);
			}

			if (mLoadingDialiog != null && !mLoadingDialiog.isShowing()) {
				Activity activityDialiog = mLoadingDialiog.getOwnerActivity();
				// The dialog is shown only while its owner is alive; any exception from showing is
				// swallowed by the catch below.
				if (activityDialiog != null && !activityDialiog.isFinishing()) {
					mLoadingDialiog.show();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void setAction(NetWorkAction action) {
		if (actionStack == null) {
			actionStack = new ArrayList<NetWorkAction>();
		}

		if (action != null) {
			actionStack.add(action);
		}
	}

	public static void startProgressExitTimer() {
		if (progressExistTimer != null) {
			progressExistTimer.cancel();
			progressExistTimer = null;
		}
		long progressTimeout = 30 * 1000;
		// 30 * 1000 = 30 seconds, restarted by every addProgress, so it counts from the latest
		// show.
		progressExistTimer = new CountDownTimer(progressTimeout, progressTimeout) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// Zeroing first makes dismissProgress's decrement yield -1, which is clamped to 0,
				// so the dialog closes whatever requests are still pending.
				progressNum = 0;
				YpfUtils.dismissProgress();
			}
		};
		progressExistTimer.start();
	}

	private static void addProgress() {
		startProgressExitTimer();
		progressNum++;
	}

	private static void desProgress() {
		progressNum--;
	}

	/**
	 * For example, two shows set progressNum to 2; the first dismiss lowers it to 1 and keeps the
	 * dialog, and the second reaches 0 and closes it.
	 */
	public static void dismissProgress() {
		desProgress();

		if (progressNum <= 0) {
			progressNum = 0;
			try {
				if (mLoadingDialiog != null) {
					Activity activityDialiog = mLoadingDialiog
							.getOwnerActivity();
					if (activityDialiog != null
							&& !activityDialiog.isFinishing()) {
						mLoadingDialiog.dismiss();
					}
				}
				// The dialog is nulled even when its owner is finishing, so the next show builds a
				// fresh one for the current activity.
				mLoadingDialiog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = false;
			// Keys other than back return false, so normal key handling continues.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (actionCancelStack == null) {
					actionCancelStack = new ArrayList<NetWorkAction>();
				} else {
					actionCancelStack.clear();
				}

				if (actionStack != null && actionStack.size() > 0) {
					actionCancelStack.addAll(actionStack);
					actionStack.clear();
				}
				// Zeroing the count before dismissProgress forces the dialog closed; setAction
				// recreates actionStack on its next call.
				progressNum = 0;
				actionStack = null;
				dismissProgress();
				result = true;
			}

			return result;
		}
	};
	public static void setInputMethod(Activity context) {
		// peekDecorView returns null before the window's decor exists, in which case the keyboard
		// is left alone.
		View view = context.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public static void warnDeprecation(String depreacted, String replacement) {
	}

	public static void stopExitAppTimer() {
		if (appExistTimer != null) {
			appExistTimer.cancel();
			appExistTimer = null;
		}
	}
}

/*
 * Shows a short or long message in a custom toast layout that is looked up by resource name
 * through ResourcesId, so the same code works wherever the layout is bundled. Both methods share
 * one static Toast, one Handler and one hide Runnable. Each call inflates a fresh view, cancels
 * any pending hide and creates the Toast only if none exists. It then sets the view, schedules the
 * hide after 1000 or 2500 ms and shows the toast. Duration and gravity are set only when the Toast
 * is created, so a call made while an earlier toast is still up keeps that toast's settings.
 */
package com.xy.xyyou.lib.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Shared by Short and Long; reset to null by the hide Runnable so the next call builds a new
	 * Toast with its own duration and offset.
	 */
	private static Toast mToast;
	/**
	 * Created when the class loads, with the no-argument constructor, so it posts to the looper of
	 * the thread that first loads ToastUtil.
	 */
	private static Handler mHandler=new Handler();
	private static Runnable hideToastRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
			mToast=null;
		}
	};
	
	
	public static void Short(Context context, String message){
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(ResourcesId.getResourcesId(
					context, "layout", "xy_custom_toast"), null);
		
		// The view id is also resolved by name, matching the layout inflated above.
		TextView messageView = toastView.findViewById(ResourcesId
				.getResourcesId(context, "id", "toast_message"));
		messageView.setText(message);
		// Drops the earlier hide timer so it cannot cut off this message; e.g. Short at 0 ms and
		// again at 800 ms hides at 1800 ms, not 1000 ms.
		mHandler.removeCallbacks(hideToastRunnable);
		
		if(mToast==null){
			mToast = new Toast(context);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, 150);
		}
		mToast.setView(toastView);
		
		// The toast is cancelled by this timer after 1000 ms.
		mHandler.postDelayed(hideToastRunnable, 1000);
		mToast.show();
	}
	
	public static void Long(Context context, String message){
		
		// Unlike Short, this returns quietly on a null Context.
		if(context==null)return;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(ResourcesId.getResourcesId(
					context, "layout", "xy_custom_toast"), null);
		
		TextView messageView = toastView.findViewById(ResourcesId
				.getResourcesId(context, "id", "toast_message"));
		messageView.setText(message);
		mHandler.removeCallbacks(hideToastRunnable);
		
		if(mToast==null){
			mToast = new Toast(context);
			mToast.setDuration(Toast.LENGTH_LONG);
			// Offset of 380 px from the bottom, against 150 for Short, applies only when Long
			// creates the Toast.
			mToast.setGravity(Gravity.BOTTOM, 0, 380);
		}
		mToast.setView(toastView);
		// Hidden after 2500 ms, against 1000 ms in Short.
		mHandler.postDelayed(hideToastRunnable, 2500);
		mToast.show();
	}
}

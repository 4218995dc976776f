/*
 * Builds two dialogs entirely in code, without layout files. One is a full-screen translucent
 * loading indicator with a spinning image. The other is an exit dialog that shows an ad image
 * above two buttons. Drawables are looked up by name through ResourcesId, and sizes come from
 * DimensUtils. The exit dialog reads the first stored ad as JSON, loads its image asynchronously
 * and finishes the hosting activity whichever way it is closed, so its context must be an
 * Activity.
 */
package com.xy.xyyou.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.xyyou.lib.util.AsyncBitmapLoader.ImageCallBack;

import java.util.List;

public class DialogUtils {
	/**
	 * Returns a cancelable dialog without showing it, so the caller decides when to show and
	 * dismiss it.
	 */
	public static Dialog createLoadingDialog(final Context context, String msg) {
		// 创建容器该容器为总体的容器
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);

		// 设置容器最小高宽
		layout.setMinimumWidth(DimensUtils.get60dp(context));
		layout.setMinimumHeight(DimensUtils.get30dp(context));

		// 创建ImageView显示进度
		ImageView loadingImage = new ImageView(context);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				DimensUtils.get60dp(context),
				DimensUtils.get30dp(context));
		imageParams.setMargins(DimensUtils.get30dp(context),
				DimensUtils.get20dp(context), DimensUtils.get30dp(context),
				DimensUtils.get20dp(context));
		loadingImage.setLayoutParams(imageParams);
		loadingImage.setImageResource(ResourcesId.getResourcesId(context,
				"drawable", "com_xy_xysdk_iv_bg"));

		// 创建提示文字
		TextView tipTextView = new TextView(context);
		LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tipTextParams.setMargins(0, DimensUtils.get15dp(context), 0,
				DimensUtils.get20dp(context));
		tipTextParams.gravity = Gravity.CENTER;
		tipTextView.setLayoutParams(tipTextParams);
		tipTextView.setTextColor(Color.parseColor("#616161"));
		tipTextView.setTextSize(15f);
		tipTextView.setText("正在加载中。。。");
		tipTextView.setGravity(Gravity.CENTER);
		// 把旋转的ImageView添加到容器中
		layout.addView(loadingImage);
		// 为ImageView添加旋转动画
		RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		/** 设置动画无限重复及持续时间 **/
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setDuration(1500);
		/** 匀速旋转 **/
		rotateAnim.setInterpolator(new LinearInterpolator());
		/** 让ImageView开始动画 **/
		loadingImage.startAnimation(rotateAnim);
		if (!StringUtils.isEmpty(msg)) {
			tipTextView.setText(msg);
		}
		// 使用Theme_Translucent_NoTitleBar_Fullscreen样式来创建对话框，这样可以保证对话框全屏显示
		Dialog loadingDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Cancelable, so the back key closes the loading dialog.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}

	/**
	 * Returns the dialog unshown. Every close path casts context to Activity, so passing any other
	 * Context fails with a ClassCastException when the dialog closes.
	 */
	public static Dialog createExitDialog(final Context context) {
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
				DimensUtils.get308dp(context), DimensUtils.get60dp(context));
		main.setLayoutParams(mainParams);
		// Zero height with weight 1 lets the ad image take whatever height the button row leaves.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		final ImageView adImageView = new ImageView(context);
		adImageView.setLayoutParams(imgParams);
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		main.addView(adImageView);
		final Dialog alertDialog = new Dialog(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		alertDialog.setContentView(main);
		alertDialog.setCanceledOnTouchOutside(true);
		// A bundled exit_ad_img drawable is set first, so the dialog still has an image when no ad
		// is stored or loading fails.
		adImageView.setImageDrawable(context.getResources().getDrawable(
				ResourcesId.getResourcesId(context, "drawable", "exit_ad_img")));
		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
		try {
			// The stored ad JSON is parsed into a list. Any parse error is caught below and leaves
			// the default image with no click handler.
			List<ADImageBean> ads = (List<ADImageBean>) JSONHelper
					.parseCollection(PreferenceUtils.getAd(context),
							List.class, ADImageBean.class);
			if (ads != null && ads.size() > 0) {
				// Only the first ad is used. It is final, so the click listener later reads this
				// same entry.
				final ADImageBean ad = ads.get(0);
				String imgUrl = ad.getImg_url();
				// A non-null return is applied at once just below, while the callback sets the
				// image if it arrives later.
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(adImageView, imgUrl,
						new ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});
				if (bitmap != null) {
					adImageView.setImageBitmap(bitmap);
				}
				// The link is read from the ad captured when the dialog was built, and opened with
				// a VIEW intent. A tap does nothing without a link or an app that opens it.
				adImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (StringUtils.isEmpty(ad.getLink())) return;
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(ad.getLink());// content_url
																	// 为广告的链接
						intent.setData(content_url);
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		main.addView(buttonContainer);

		// Width 0 with weight 1 splits the row evenly, and both buttons share this one params
		// object.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				DimensUtils.get45dp(context), 1);
		Button exitCancelBtn = new Button(context);
		exitCancelBtn.setLayoutParams(params);
		exitCancelBtn.setText("退出游戏");
		buttonContainer.addView(exitCancelBtn);
		exitCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first removes the dialog window before its activity finishes.
				alertDialog.dismiss();
				((Activity) context).finish();
			}
		});
		exitCancelBtn.setBackgroundDrawable(context.getResources().getDrawable(
				ResourcesId.getResourcesId(context, "drawable",
						"exit_btn_selector")));
		Button bbsCertainBtn = new Button(context);
		bbsCertainBtn.setText("进入论坛");
		buttonContainer.addView(bbsCertainBtn);
		bbsCertainBtn.setLayoutParams(params);
		bbsCertainBtn.setBackgroundDrawable(context.getResources()
				.getDrawable(
						ResourcesId.getResourcesId(context, "drawable",
								"enter_forum_btn_selector")));
		// Closes the dialog and finishes the activity, exactly as the exit button does.
		bbsCertainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				((Activity) context).finish();
			}
		});
		// The back key or a touch outside cancels the dialog, and cancelling also finishes the
		// activity.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				((Activity) context).finish();
			}
		});
		WindowManager.LayoutParams windowParams = alertDialog.getWindow()
				.getAttributes();
		windowParams.width = DimensUtils.get308dp(context);
		windowParams.height = DimensUtils.get200dp(context);
		return alertDialog;
	}
}

/*
 * Full-screen player for a server video. The video_path extra is joined to a debug or release host
 * chosen by Contact.isDebug and handed to the VideoView. With no path, or on a playback error, the
 * screen shows a toast and finishes. Taps on the frame fade the title bar in or out, and isShown
 * tracks which state it is in. The bar is also faded out once the video is ready and faded back in
 * when it completes.
 */
package com.xy.caryzcatch.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseActivity;
import com.xy.caryzcatch.util.Contact;
import com.xy.caryzcatch.util.LogUtil;
import com.xy.caryzcatch.util.TextUtil;
import com.xy.caryzcatch.util.ToastUtil;

public class VideoPlayerActivity extends BaseActivity {
	private String video_path;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the navigation and status bars; the sticky immersive flag lets a swipe show them
		// for a moment without clearing these flags.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);    //隐藏识别返回按钮栏

		setContentView(R.layout.video_player_activity);
	}

	/**
	 * 准备播放视频
	 *
	 * @return String path
	 */
	private String prepared() {
		//看是否有网络视频
		video_path = getIntent().getStringExtra("video_path");
		// Returns the full URL when a path was passed and null otherwise, which init treats as
		// unplayable.
		if (!TextUtil.isEmpty(video_path)) {
			//服务器视频
			LogUtil.e("网络视频路径:" + (Contact.isDebug() ? "http://video-test.example/" : "http://video.example/") + video_path);
			videoView.setVideoURI(Uri.parse((Contact.isDebug() ? "http://video-test.example/" : "http://video.example/") + video_path));
			return (Contact.isDebug() ? "http://video-test.example/" : "http://video.example/") + video_path;
		}
		return null;
	}

	private View video_buffer_layout;

	private View titleLayout;

	@Override
	protected void init() {
		super.init();
		setTitle("");
		// The title bar starts out visible, so the first toggle fades it out.
		isShown = true;

		videoView = findViewById(R.id.videoView);
		titleLayout = getView(R.id.title_layout);

		if (TextUtil.isEmpty(prepared())) {
			ToastUtil.showToast("暂时无法播放视频!");
			finish();
		} else {
			setClick(new int[]{R.id.frame_layout_click});
			video_buffer_layout = findViewById(R.id.video_buffer_layout);
			// Once buffering ends, the loading view is removed, the video is stretched to fill the
			// frame, and a visible title bar is faded out.
			videoView.setOnPreparedListener(mp -> {
				video_buffer_layout.setVisibility(View.GONE);
				//视频适配
				videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				if (isShown) changeTitleStatus();
			});
			videoView.setOnErrorListener((mp, what, extra) -> {
				ToastUtil.showToast("暂时无法播放视频!");
				finish();
				// Returning false leaves the error unhandled here, so VideoView's own default
				// error handling still runs after finish.
				return false;
			});
			videoView.setOnCompletionListener(mp -> {
				if (!isShown) changeTitleStatus();
			});
			try {
				videoView.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.frame_layout_click:
				LogUtil.e("isShown:" + isShown);
				changeTitleStatus();
				break;
		}
	}


	private boolean isShown;

	//改变标题显影状态
	private void changeTitleStatus() {
		AlphaAnimation alphaAnimation;
		// Fades out from full opacity when the bar is shown and in from zero when it is hidden;
		// fillAfter keeps the final alpha after the 200 ms run.
		if (isShown) alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		else alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		titleLayout.startAnimation(alphaAnimation);
		isShown = !isShown;
		// Enabled follows the new state, so the bar is disabled while it is faded out.
		titleLayout.setEnabled(isShown);//设置显影状态
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			// Stops playback and releases the player before the reference is dropped.
			videoView.stopPlayback();
			videoView = null;
		}
	}
}

package com.xy.xyyou.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from URLs on a worker thread, keeping them in a memory cache shared by all loaders.
 */
public class AsyncBitmapLoader {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Returns the cached bitmap at once. Otherwise returns null and, once the image has been
	 * downloaded and decoded, calls back on the main thread; a failed load calls nothing.
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final ImageCallBack callBack) {
		if (url == null || url.isEmpty())
			return null;
		Bitmap cached = cache.get(url);
		if (cached != null)
			return cached;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(XYHttpUtils.CONNECT_TIME_OUT);
					conn.setReadTimeout(XYHttpUtils.READ_TIME_OUT);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null)
						return;
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.imageLoad(imageView, bitmap);
						}
					});
				} catch (Exception e) {
					Logger.e("xy", "image " + url + ": " + e);
				}
			}
		}).start();
		return null;
	}
}

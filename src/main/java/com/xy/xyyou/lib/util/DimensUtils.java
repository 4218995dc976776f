/*
 * Converts the fixed dp sizes to pixels through DensityUtil.dip2px, which rounds to the nearest
 * pixel. Each call reads the current display density.
 */
package com.xy.xyyou.lib.util;

import android.content.Context;

/**
 * The fixed sizes of the SDK dialogs, in pixels.
 */
public class DimensUtils {
	public static int get15dp(Context context) {
		return DensityUtil.dip2px(context, 15);
	}

	public static int get20dp(Context context) {
		return DensityUtil.dip2px(context, 20);
	}

	public static int get30dp(Context context) {
		return DensityUtil.dip2px(context, 30);
	}

	public static int get45dp(Context context) {
		return DensityUtil.dip2px(context, 45);
	}

	public static int get60dp(Context context) {
		return DensityUtil.dip2px(context, 60);
	}

	public static int get200dp(Context context) {
		return DensityUtil.dip2px(context, 200);
	}

	public static int get308dp(Context context) {
		// At density 2.0, 308 dp gives 616 px. At 1.5, 15 dp gives (int)(22.5 + 0.5) = 23 px.
		return DensityUtil.dip2px(context, 308);
	}
}

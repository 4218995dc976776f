package com.xy.xyyou.lib.util;

import android.content.Context;

public class DensityUtil {
	/**
	 * dp to pixels at the screen density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

package com.xy.xyyou.lib.util;

import android.content.Context;

public class ResourcesId {
	/**
	 * The id of the app's resource of this type ("drawable", "layout", "id", ...) and name, found at
	 * run time so the SDK needs no R class; 0 when there is none.
	 */
	public static int getResourcesId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

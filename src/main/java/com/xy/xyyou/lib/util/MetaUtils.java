package com.xy.xyyou.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaUtils {
	/**
	 * An app key taken from the APK entry wins. Otherwise the integer meta-data XOPENSDK_APPKEY is
	 * returned as text, "0" when the manifest declares no meta-data at all.
	 */
	public static String getAppID(Context context)
			throws PackageManager.NameNotFoundException {
		String appkey = ChannelUtil.getAppKey(context);
		if (StringUtils.isEmpty(appkey)) {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// getInt returns 0 when the key is absent or not an int, giving "0".
			appkey = (appInfo.metaData == null ? 0 : appInfo.metaData.getInt("XOPENSDK_APPKEY"))+"";
		}
		return appkey;
	}

	/**
	 * The APK channel wins, otherwise AID from meta-data. With no meta-data bundle the result
	 * stays "". A missing package throws to the caller.
	 */
	public static String getSource(Context context)
			throws PackageManager.NameNotFoundException {
		String channel = ChannelUtil.getChannel(context);
		if (StringUtils.isEmpty(channel)) {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				int channelID = appInfo.metaData.getInt("AID");
				channel = String.valueOf(channelID);
			}
		}
		return channel;
	}

}

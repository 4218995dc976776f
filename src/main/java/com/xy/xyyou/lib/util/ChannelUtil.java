/*
 * Reads a channel and an app key from the name of a marker entry inside the installed APK file.
 * Both public getters scan the archive for the first entry whose name begins with
 * META-INF/xyychannel and split that name on underscores. The app key is the second field and the
 * channel is the third. A read failure, a missing entry or a name with too few fields yields an
 * empty string.
 */
package com.xy.xyyou.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("NewApi")
public class ChannelUtil {

	private static final String CHANNEL_KEY = "xyychannel";

	public static String getChannel(Context context) {
		return getChannelFromApk(context, CHANNEL_KEY);
	}

	public static String getAppKey(Context context) {
		return getAppKeyFromApk(context, CHANNEL_KEY);
	}

	private static String getAppKeyFromApk(Context context, String channelKey) { // 从
																					// apk中获取APPKEY
		String appkey = "";
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		// 注意这里：默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/" + channelKey;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// The match uses startsWith rather than equality, because the values are carried
				// in the suffix after the key. Only the first matching entry is used.
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Example: META-INF/xyychannel_abc_42 splits into three parts, giving app key abc. Fewer
		// than three parts, including the empty name when nothing matched, leave the empty
		// default.
		String[] split = ret.split("_");
		if (split != null && split.length >= 3) {
			appkey = split[1];
		}
		return appkey;
	}

	private static String getChannelFromApk(Context context, String channelKey) { // 从
																					// apk中获取渠道

		String channel = "";
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		// 注意这里：默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/" + channelKey;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// This is the same split as the app-key lookup. The third part, 42 in
		// META-INF/xyychannel_abc_42, becomes the channel.
		String[] split = ret.split("_");
		if (split != null && split.length >= 3) {
			channel = split[2];
		}
		return channel;
	}
}

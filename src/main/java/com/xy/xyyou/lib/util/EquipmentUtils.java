package com.xy.xyyou.lib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

public class EquipmentUtils {
	/**
	 * The IMEI where the system still gives it to this app, otherwise ANDROID_ID; "" when neither.
	 */
	public static String getPhoneID(Context context) {
		String id = null;
		try {
			if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
				id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// Android 10 and later refuse the IMEI to ordinary apps.
		}
		if (TextUtils.isEmpty(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The hardware address of wlan0, or else of the first interface that has one, as
	 * "AA:BB:CC:DD:EE:FF"; "" when none can be read.
	 */
	public static String getLocalMacAddress(Context context) {
		String mac = "";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] addr = ni.getHardwareAddress();
				if (addr == null || addr.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : addr)
					sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
				if ("wlan0".equals(ni.getName()))
					return sb.toString();
				if (mac.isEmpty())
					mac = sb.toString();
			}
		} catch (Exception e) {
		}
		return mac;
	}
}

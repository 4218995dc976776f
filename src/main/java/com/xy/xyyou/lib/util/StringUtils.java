/*
 * Small string helpers. md5 reuses SignUtil's digest rather than building its own.
 */
package com.xy.xyyou.lib.util;

import com.xy.xyyou.lib.xyapi.SignUtil;

import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/** Lower-case hex MD5, the same digest as SignUtil.getSign. */
	public static String md5(String origin) {
		try {
			return SignUtil.getSign(origin, false);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to support MD5, so the checked exception is turned into
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

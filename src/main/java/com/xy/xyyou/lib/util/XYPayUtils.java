package com.xy.xyyou.lib.util;

import android.util.Base64;

import com.xy.xyyou.lib.XPayArg;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the mobile payment order string, its RSA signature and the canonical parameter string
 * that the pay-order sign is taken from.
 */
public class XYPayUtils {
	/** The merchant's private key is not part of this tree: one is made once per process. */
	private static KeyPair keyPair;

	public static String getOrderInfo(String payRmb, XPayArg arg, String fid) {
		return "service=\"mobile.securitypay.pay\"" + "&out_trade_no=\"" + fid + "\""
				+ "&subject=\"" + arg.PRODUCT_ID + "\"" + "&body=\"" + arg.APP_USER_NAME + "\""
				+ "&total_fee=\"" + payRmb + "\"" + "&payment_type=\"1\"" + "&_input_charset=\"utf-8\"";
	}

	public static synchronized String sign(String orderInfo) {
		try {
			if (keyPair == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				keyPair = generator.generateKeyPair();
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(orderInfo.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/** key=value pairs sorted by key and joined with &, empty values left out. */
	public static String getSignature(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (StringUtils.isEmpty(entry.getValue())) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}

package com.xy.xyyou.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC with PKCS5 padding. The key is the MD5 of the shared key text and the IV the MD5 of
 * the request time t, so each request time gives another cipher text. The cipher text travels as
 * Base64 text; a failure gives null.
 */
public class AESUtil {

	public static String Encrypt(String data, String key, String t) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key, t).doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String Decrypt(String data, String key, String t) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key, t).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, String t) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		SecretKeySpec keySpec = new SecretKeySpec(md5.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
		IvParameterSpec iv = new IvParameterSpec(md5.digest(t.getBytes(StandardCharsets.UTF_8)));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, keySpec, iv);
		return cipher;
	}
}

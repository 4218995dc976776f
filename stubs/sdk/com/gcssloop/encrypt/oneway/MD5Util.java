// Stand-in for com.gcssloop.encrypt.oneway.MD5Util (gcssloop Encrypt): MD5 as lower-case hex.
package com.gcssloop.encrypt.oneway;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /** MD5 of the string followed by the salt; an empty or null string gives "". */
    public static String md5(String string, String salt) {
        if (string == null || string.isEmpty()) return "";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((string + salt).getBytes()))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

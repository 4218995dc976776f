/*
 * Computes the MD5 digest of a string and renders it as 32 hex characters, lowercase unless
 * uppercase is requested.
 */
package com.xy.xyyou.lib.xyapi

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SignUtil {
    companion object {
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun getSign(origin: String, needUpperCase: Boolean = false): String {
            val md5 = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes the string as UTF-8.
            val bytes = md5.digest(origin.toByteArray())

            val hex = StringBuffer()
            for (b: Byte in bytes) {
                val i = b.toInt()
                // Masking with 0xFF turns a negative byte such as -1 into 255, and values below
                // 0x10 get a leading zero, so 0x0A becomes 0a.
                if (i and 0xFF < 0x10)
                    hex.append("0")

                hex.append(Integer.toHexString(i and 0xFF))
            }

            return if (needUpperCase) hex.toString().uppercase() else hex.toString()
        }
    }
}

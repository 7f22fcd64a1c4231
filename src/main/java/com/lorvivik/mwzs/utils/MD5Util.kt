/*
 * Hex-encodes the MD5 digest of a string; ParamsUtils and Md5Utils use it.
 */
package com.lorvivik.mwzs.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex characters, e.g. "" gives
     * "d41d8cd98f00b204e9800998ecf8427e".
     */
    @JvmStatic
    fun MD5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // The 0xff mask keeps a negative byte to two digits, so -1 gives "ff" and not a
            // sign-extended value.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}

/*
 * Hashes text with MD5 and renders the digest as hex.
 */
package com.landaRen.support.utils

import java.security.MessageDigest

/**
 * Each byte prints as two hex digits (0x0a gives "0a" and -1 gives "ff"), so the result is always
 * 32 characters.
 */
object MD5Utils {
    /** Lower-case hex MD5 of the UTF-8 text. */
    @JvmStatic
    fun toMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

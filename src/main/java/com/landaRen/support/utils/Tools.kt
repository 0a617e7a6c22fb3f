/*
 * Signs request parameters with an HMAC over a fixed key order, so the same map always yields the
 * same signature.
 */
package com.landaRen.support.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Tools {
    /**
     * Keys of the non-null values (those a request sends) sorted, "k=v" joined by "&", HMAC-SHA256
     * with the key, lower-case hex.
     */
    @JvmStatic
    fun sign(data: Map<String, *>, key: String?): String {
        // Keys sort in String order, so {b=2, a=1, c=null} gives "a=1&b=2". Values print with
        // toString, so nested maps or lists go in as their toString text.
        val text = data.keys.filter { data[it] != null }.sorted().joinToString("&") { "$it=${data[it]}" }
        // HMAC pads a short key with zero bytes, so an empty key is the same as one zero byte
        // (SecretKeySpec refuses an empty array).
        val keyBytes = key.orEmpty().toByteArray().takeIf { it.isNotEmpty() } ?: ByteArray(1)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

/*
 * Logcat under the tag ComboSDK; a null message becomes empty, and Java gets a w(msg) overload.
 */
package com.torvinor.framework.utils

import android.util.Log

object ComboLog {
    private const val TAG = "ComboSDK"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun w(msg: String?, t: Throwable? = null) {
        Log.w(TAG, msg ?: "", t)
    }
}

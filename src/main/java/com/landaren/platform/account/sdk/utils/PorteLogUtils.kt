/*
 * Writes debug lines to logcat under the single tag PorteSDK.
 */
package com.landaren.platform.account.sdk.utils

import android.util.Log

object PorteLogUtils {
    private const val TAG = "PorteSDK"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}

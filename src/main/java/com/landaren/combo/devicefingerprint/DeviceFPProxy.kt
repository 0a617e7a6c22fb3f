/*
 * Derives a device fingerprint and hands it out from one eagerly made instance.
 */
package com.landaren.combo.devicefingerprint

import android.os.Build
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.info.SDKInfo

/** The device fingerprint: a hash of the build fingerprint and the device id. */
class DeviceFPProxy private constructor() {
    /**
     * The two strings are joined with no separator and hashed to 32 hex characters. The result
     * changes whenever the device id does, for example once cloud device info is set in SDKInfo.
     */
    fun obtain(): String = MD5Utils.toMD5(Build.FINGERPRINT + SDKInfo.deviceId())

    companion object {
        private val instance = DeviceFPProxy()

        @JvmStatic
        fun getInstance(): DeviceFPProxy? = instance
    }
}

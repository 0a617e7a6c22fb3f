/*
 * Listener with no arguments for the real-name step: it only learns success or failure.
 */
package com.landaRen.sdk.platform.callback

interface RealNameCallback {
    fun onFailed()
    fun onSuccess()
}

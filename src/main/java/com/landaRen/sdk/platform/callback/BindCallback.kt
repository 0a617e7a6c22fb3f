/*
 * Listener with one success path and one failure path for binding a guest account.
 */
package com.landaRen.sdk.platform.callback

/** Result of binding a guest account to a real one. */
interface BindCallback {
    fun onSuccess(guestId: String?, aid: String?, token: String?)
    fun onFailed(msg: String?)
}

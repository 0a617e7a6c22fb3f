/*
 * Listener with three exits for a sign-in: success with the account flags, failure with a code, or
 * cancel.
 */
package com.landaRen.sdk.platform.callback

/** Outcome of a sign-in. */
interface LoginCallback {
    fun onSuccess(uid: String?, channelToken: String?, isGuest: Boolean, isNewAccount: Boolean, isCloudLogin: Boolean)

    fun onFailed(code: Int, msg: String?)

    fun onCancel()
}

// Stand-in for the guest-binding page of the sign-in service: bind() keeps the request until the test,
// as the player, calls finish(aid, token) with the account bound, or finish(null, null) to cancel.
package com.landaRen.sdk.platform.module.account

import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.module.passport.MDKAccountManager

object GuestBinder {
    private var pending: BindCallback? = null

    fun bind(callback: BindCallback) {
        pending = callback
    }

    fun finish(aid: String?, token: String?) {
        val callback = pending ?: return
        pending = null
        if (aid.isNullOrEmpty() || token.isNullOrEmpty()) {
            callback.onFailed("bind cancelled")
        } else {
            callback.onSuccess(MDKAccountManager.getCurrentAccount()?.uid, aid, token)
        }
    }
}

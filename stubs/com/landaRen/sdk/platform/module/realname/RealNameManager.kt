// Stand-in for the real-name verification page of the sign-in service: open() keeps the request until
// the test, as the player, calls finish(verified); a verified player's account becomes real-name.
package com.landaRen.sdk.platform.module.realname

import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.module.passport.MDKAccountManager

class RealNameManager private constructor() {
    private var pending: RealNameCallback? = null

    fun open(force: Boolean, notice: String?, cancelText: String?, callback: RealNameCallback, scene: Int) {
        pending = callback
    }

    fun finish(verified: Boolean) {
        val callback = pending ?: return
        pending = null
        if (verified) {
            MDKAccountManager.getCurrentAccount()?.setRealName(true)
            callback.onSuccess()
        } else {
            callback.onFailed()
        }
    }

    companion object {
        private val instance = RealNameManager()

        @JvmStatic
        fun getInstance(): RealNameManager = instance
    }
}

/*
 * Exposes the current account in a reduced form.
 */
package com.landaren.combo

import com.landaRen.sdk.platform.module.passport.MDKAccountManager

object MHYCombo {
    /** The signed-in account, or null when nobody is signed in. */
    @JvmStatic
    fun accountModule(): AccountModule? = MDKAccountManager.getCurrentAccount()?.let {
        // accountType is "guest" for a guest account and "account" otherwise. accountId is the uid
        // as it stands and may be null.
        AccountModule(it.uid, if (it.isGuest) "guest" else "account")
    }

    class AccountModule(val accountId: String?, val accountType: String)
}

// Stand-in for the passport module's entry: whether passport sign-in is on, and logging out.
package com.landaRen.sdk.platform

import com.landaRen.sdk.platform.module.passport.MDKAccountManager

object MDKInternal {
    /** Whether the game signs in through the passport; a setting of this stand-in. */
    @JvmStatic
    var openPassport: Boolean = true

    @JvmStatic
    fun isOpenPassport(): Boolean = openPassport

    @JvmStatic
    fun passportPlatform(): Passport? = if (openPassport) Passport else null

    object Passport {
        /** Logs the current account out. */
        fun clearLoggedAccount() {
            MDKAccountManager.setCurrentAccount(null)
        }
    }
}

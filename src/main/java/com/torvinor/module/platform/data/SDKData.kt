/*
 * A process-wide holder that reads account and game values fresh on each access. Nothing is
 * cached, so each userData read builds a new UserData.
 */
package com.torvinor.module.platform.data

import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.passport.MDKAccountManager

class SDKData private constructor() {
    /** The signed-in user, or null. */
    val userData: UserData?
        get() = MDKAccountManager.getCurrentAccount()?.let { UserData(it.uid) }

    /** What the game set about its role (roleId). */
    val gameData: GameConfig
        get() = MDKConfig.getInstance().gameConfig

    companion object {
        private val instance = SDKData()

        @JvmStatic
        fun getInstance(): SDKData = instance
    }
}

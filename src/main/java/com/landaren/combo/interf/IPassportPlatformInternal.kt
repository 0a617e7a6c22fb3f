/*
 * The two passport calls a cloud host needs: sign-in with the host token, answered through
 * LoginCallback, and fetching a game code from risk info, answered through
 * PorteDouYinLoginManager's callback.
 */
package com.landaren.combo.interf

import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaren.platform.account.sdk.login.douyin.PorteDouYinLoginManager

/** The passport service as the cloud sub-channel uses it. */
interface IPassportPlatformInternal {
    /** Signs in with the DouYin cloud host's token; the signed-in account becomes the current one. */
    fun loginByDouYinCloud(token: String, callback: LoginCallback)

    fun getGameCodeByDouYinCloud(
        riskInfo: String,
        showLoading: Boolean,
        callback: PorteDouYinLoginManager.GetGameCodeCallback
    )
}

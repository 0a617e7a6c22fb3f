/*
 * Process-wide settings written by Lasion's setters; strings start empty, clientType at zero, env
 * at PROD, and wxApi and fontPath at null.
 */
package com.landaren.sdk.payplatform

import com.landaren.sdk.payplatform.caller.LasionEnv
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * Settings the caller gives through [Lasion].
 */
object LasionConfig {
    /**
     * Null until Lasion.init creates it.
     */
    var wxApi: IWXAPI? = null
    var weChatAppId: String = ""
    var gameBiz: String = ""
    var env: LasionEnv = LasionEnv.PROD
    var fontPath: String? = null

    var deviceId: String = ""
    var deviceFp: String = ""
    var deviceName: String = ""

    var channel: String = ""
    var channelName: String = ""
    var subChannelTag: String = ""
    var clientType: Int = 0

    var roleId: String = ""
    var accountId: String = ""
    var accountType: String = ""
    var channelId: String = ""
    var token: String = ""
}

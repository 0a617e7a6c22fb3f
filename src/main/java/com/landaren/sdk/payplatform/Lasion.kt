/*
 * Public entry of the pay platform: the setters copy the caller's values into the process-wide
 * LasionConfig and CashierConfig objects, and pay starts a payment from them. init stores the
 * context, creates and registers the WeChat API object and routes KibanaTrack records to the
 * caller's supportApi; the other setters only overwrite fields, so calling one again replaces the
 * earlier values. Each pay call starts a fresh lifecycle before opening the cashier.
 */
package com.landaren.sdk.payplatform

import android.app.Activity
import android.content.Context
import com.landaren.sdk.payplatform.caller.CustomPayInfo
import com.landaren.sdk.payplatform.caller.ILasionSupportApi
import com.landaren.sdk.payplatform.caller.LasionCallBack
import com.landaren.sdk.payplatform.caller.LasionEnv
import com.landaren.sdk.payplatform.caller.PayOrderInfo
import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.cashier.CashierStandIn
import com.landaren.sdk.payplatform.kibana.KibanaTrack
import com.landaren.sdk.payplatform.utils.ContextUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID

/**
 * Entry of the pay platform: settings from the caller, then [pay] opens the cashier.
 */
object Lasion {
    fun init(context: Context, weChatAppId: String, gameBiz: String, env: LasionEnv, supportApi: ILasionSupportApi) {
        ContextUtils.context = context
        LasionConfig.weChatAppId = weChatAppId
        // The app id is registered with WeChat here, and LasionConfig.wxApi keeps the resulting
        // API object for later use.
        LasionConfig.wxApi = WXAPIFactory.createWXAPI(context, weChatAppId, true).apply { registerApp(weChatAppId) }
        LasionConfig.gameBiz = gameBiz
        LasionConfig.env = env
        // A method reference, so KibanaTrack can hand its records to the caller's
        // comboKibanaRecord.
        KibanaTrack.comboKibanaRecord(supportApi::comboKibanaRecord)
    }

    fun setDeviceInfo(deviceId: String, deviceFp: String, deviceName: String) {
        LasionConfig.deviceId = deviceId
        LasionConfig.deviceFp = deviceFp
        LasionConfig.deviceName = deviceName
    }

    fun setGameInfo(channel: String, channelName: String, subChannelTag: String, clientType: Int) {
        LasionConfig.channel = channel
        LasionConfig.channelName = channelName
        LasionConfig.subChannelTag = subChannelTag
        LasionConfig.clientType = clientType
    }

    fun setFontPath(fontPath: String) {
        LasionConfig.fontPath = fontPath
    }

    fun configCashier(
        cashierId: String,
        blockH5Cashier: Boolean,
        h5LoadingLimit: Int,
        extra: String?,
        foldOther: Boolean,
        disableMarketing: Boolean,
        enablePreload: Boolean
    ) {
        CashierConfig.cashierId = cashierId
        CashierConfig.blockH5Cashier = blockH5Cashier
        CashierConfig.h5LoadingLimit = h5LoadingLimit
        CashierConfig.extra = extra
        CashierConfig.foldOther = foldOther
        CashierConfig.disableMarketing = disableMarketing
        CashierConfig.enablePreload = enablePreload
    }

    fun setUserInfo(roleId: String, accountId: String, accountType: String, channelId: String, token: String) {
        LasionConfig.roleId = roleId
        LasionConfig.accountId = accountId
        LasionConfig.accountType = accountType
        LasionConfig.channelId = channelId
        LasionConfig.token = token
    }

    fun pay(
        activity: Activity?,
        orderInfo: PayOrderInfo,
        customPayInfo: CustomPayInfo?,
        callBack: LasionCallBack,
        dismissRunnable: Runnable?
    ) {
        // Each call gets a new random UUID as its lifecycle id, and the order becomes the current
        // one before the cashier opens, so code reading CashierConfig during the payment sees this
        // order.
        CashierConfig.startPay(UUID.randomUUID().toString(), orderInfo)
        // activity and dismissRunnable may be null and are passed to the cashier as given.
        CashierStandIn.open(activity, orderInfo, customPayInfo, callBack, dismissRunnable)
    }
}

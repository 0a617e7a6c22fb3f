/*
 * Creates and checks payment orders for the cloud sub-channel. cloudSubChannelCreateOrder stamps a
 * new pay lifecycle id and amount, reports the start, and rejects the call with code -107 when
 * there is no activity or the account mismatches. Inside the checkState and checkRealName blocks
 * it then validates the product name, logs the order details, builds the signed createOrder
 * request through cloudSubChannelCreateOrderInfo and passes it to startCreateOrderRequest. On
 * success it forwards the entity and reports the order to the attribution module if one exists.
 * cloudSubChannelCheckOrder posts an order number with account and game data to payCheckOrder and
 * relays the result, and every method first consults the shared m__m director.
 */
package com.torvinor.module.pay.platform.impl.pay

import android.app.Activity
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.PayPlatformTracker
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.torvinor.module.pay.platform.impl.processor.PayPlatProcessor
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.data.UserData
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

/**
 * Registers with the base executor under PayPlatProcessor.CLOUD_SUB_CHANNEL and overrides only the
 * cloud sub-channel create and check hooks plus gatherCreateOrderInfo.
 */
class CloudSubChannelPayExecutor : AbstractPayExecutor(PayPlatProcessor.CLOUD_SUB_CHANNEL) {

companion object {
    /**
     * Null unless assigned from outside; each method asks it about its own slot (0 create, 1
     * check, 2 gather, 3 build request) and, on a redirect, returns what invocationDispatch yields
     * instead of running its body.
     */
    @JvmField
    var m__m: RuntimeDirector? = null
}

override fun cloudSubChannelCreateOrder(
    subChannelType: String,
    mihoyoOpenId: String,
    specialInfo: String,
    payBean: PayBean,
    callback: IInvokeCallback,
    createOrderSuccess: (CreateOrderV2Entity?) -> Unit,
    createOrderFailed: (Int, String?) -> Unit,
    createOrderCancel: (String?) -> Unit
) {
    // A redirect on slot 0 skips everything below, including the lifecycle id, amount and tracking
    // event.
    val director = CloudSubChannelPayExecutor.m__m
    if (director != null && director.isRedirect(0)) {
        director.invocationDispatch(
            0, this,
            subChannelType,
            mihoyoOpenId,
            specialInfo,
            payBean,
            callback,
            createOrderSuccess,
            createOrderFailed,
            createOrderCancel)
        return
    }
    // A fresh id is made for every attempt, device id plus "_" plus a random UUID, and it is set
    // before validation, so rejected attempts also get one.
    PayPlatformHandler.setCurrentPayLifeCycleId(
        SDKInfo.deviceId() + "_" + UUID.randomUUID().toString()
    )
    // A missing amount is recorded as 0.
    PayPlatformHandler.setCurrentPayAmount(
        payBean.amount ?: 0
    )
    PayPlatformTracker.reportEvent(
        "game_sdk",
        null,
        null,
        null,
        PayPlatProcessor.CLOUD_SUB_CHANNEL
    )
    // Checked before the account check, because AccountMismatchChecker needs the activity taken
    // from MDKConfig.
    if (MDKTools.isActivityEmpty()) {
        callback.callback(
            -107,
            "mdk pay failed cause: please init firest.",
            MDKTools.getString("pay_failed_illegal_params")
        )
        return
    }
    val instance: MDKConfig = MDKConfig.getInstance()
    val activity: Activity = instance.getActivity()
    // A mismatch ends the attempt with the same -107 code but the invalid-account message; none of
    // the order callbacks are invoked.
    if (AccountMismatchChecker.isMismatch(activity)) {
        callback.callback(
            -107,
            "mdk pay failed cause: account id mismatch.",
            MDKTools.getString("pay_failed_invalid_account")
        )
        return
    }

    // Order creation lives in lambdas passed first to checkState and then to checkRealName, so it
    // runs only if and when those invoke their block.
    checkState(
        callback
    ) {
        checkRealName(callback) {
            // 检查支付相关的参数
            val paramName: String? = checkPayParams(
                payBean.productName
            )
            // checkPayParams returns the name of an empty parameter; only productName is passed,
            // so a non-empty result means the product name was missing.
            if (!TextUtils.isEmpty(paramName)) {    // 参数有空
                callback.callback(
                    -107,
                    "mdk pay failed cause: 支付参数为空，请检查，空参数名为：$paramName",
                    MDKTools.getString("pay_failed_illegal_params")
                )
                // Leaves only the checkRealName block; no order is built and the create callbacks
                // are not called.
                return@checkRealName
            }

            // The Kibana entry carries the sub-channel type as pay_from_type so the log ties the
            // order to its channel.
            MDKKibanaReport.payModuleKibanaReport(
                "pay_create_order", mapOf(
                    "msg" to "start create order",
                    "currency" to payBean.currency,
                    "amount" to payBean.amount,
                    "productId" to payBean.gameProductId,
                    "productName" to payBean.productName,        // 游戏商品名
                    "productDesc" to payBean.productDesc,    // 游戏商品描述
                    "notifyUrl" to payBean.notifyUrl,
                    "expend" to payBean.expend,
                    "priceTier" to payBean.priceTier,
                    "goodsPlat" to payBean.goodsPlat,
                    "bizMeta" to payBean.bizMeta,
                    "pay_from_type" to subChannelType
                ), 0, true
            )
            // The sub-channel type is sent to the server as pay_plat.
            val flow = cloudSubChannelCreateOrderInfo(
                subChannelType,
                mihoyoOpenId,
                specialInfo,
                payBean
            )
            startCreateOrderRequest(
                flow,
                { result ->
                    // 关闭转圈圈 需要在创单成功之后进行关闭
                    PayPlatformHandler.closeLoading()
                    createOrderSuccess(result)

                    // 上报 Combo
                    val attribution: IAttributionModuleInternal? = ComboInternal.attributionInternal()
                    // Attribution is skipped entirely when the module is not available; the
                    // success callback has already run.
                    if (attribution != null) {
                        val userData: UserData? = SDKData.getInstance().userData
                        // Falls back to "" when there is no user data or open id.
                        val aid: String = userData?.openId ?: ""
                        // Empty when the result or its order number is null.
                        val transactionId: String =
                            if (result != null) {
                                result.orderNo ?: ""
                            } else ""
                        // currencyType is always reported as "CNY", whatever currency the PayBean
                        // carried.
                        attribution.reportOrder(
                            mapOf(
                                "aid" to aid,
                                "uid" to SDKData.getInstance().gameData.roleId,
                                "currencyAmount" to result?.amount.toString(),
                                "currencyType" to "CNY",
                                "productID" to (payBean.gameProductId ?: ""),
                                "transactionId" to transactionId
                            )
                        )
                    }
                },
                createOrderFailed,
                createOrderCancel
            )
        }
    }
}

override fun cloudSubChannelCheckOrder(
    orderId: String,
    checkOrderSuccess: (PayCheckOrderEntity?) -> Unit,
    checkOrderFailed: (Int, String?) -> Unit
) {
    // Slot 1; a redirect bypasses the network request below.
    val director = CloudSubChannelPayExecutor.m__m
    if (director != null && director.isRedirect(1)) {
        director.invocationDispatch(1,
            this,
            orderId,
            checkOrderSuccess,
            checkOrderFailed)
        return
    }
    val currentAccount = MDKAccountManager.getCurrentAccount()
    // With no current account, both account and token are sent as null.
    val who: HashMap<String, Any?> = hashMapOf(
        "account" to currentAccount?.uid,
        "token" to currentAccount?.token
    )
    val data: HashMap<String, Any?> = hashMapOf(
        "order_no" to orderId,
        "who" to who,
        "game" to MDKConfig.getInstance().gameConfig.gameKey,
        "uid" to MDKConfig.getInstance().gameConfig.roleId,
        "region" to MDKConfig.getInstance().gameConfig.region
    )

    // Posts the map as JSON to the endpoint registered under the url id "payCheckOrder".
    ComboNetClient.default()
        .requestWithUrlId("payCheckOrder")
        .withRequestConfig { builder: OkHttpRequestBuilder ->
            builder
                .post(data)
                .headers(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json"
                )
        }
        .enqueue(object : ComboResponseCallback<PayCheckOrderEntity>() {
            override fun onSuccess(response: PayCheckOrderEntity?) {
                checkOrderSuccess(response)
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                // A throwable without a message is passed on as "" rather than null.
                checkOrderFailed(errCode, t.message ?: "")
            }
        })
}

private fun cloudSubChannelCreateOrderInfo(
    payPlat: String,
    mihoyoOpenId: String,
    specialInfo: String,
    payBean: PayBean
): Observable<CreateOrderV2Entity> {
    // Slot 3; the redirected result is cast to the Observable type this method returns.
    val director = CloudSubChannelPayExecutor.m__m
    if (director != null && director.isRedirect(3)) {
        return director.invocationDispatch(3,
            this,
            payPlat,
            mihoyoOpenId,
            specialInfo,
            payBean) as Observable<CreateOrderV2Entity>
    }
    // Day key in yyyyMMdd form, computed in the device's default time zone; it must match the keys
    // stored under PAY_LIMIT_TIPS_KEY.
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
    val currentDate: String = dateFormat.format(Date(System.currentTimeMillis()))
    val instance: MDKConfig = MDKConfig.getInstance()
    // The stored record maps a day key to an array of uids that were already shown the pay-limit
    // tip on that day.
    val promptedRecord =
        PreferenceTools.getString(instance.getActivity(), AbstractPayExecutor.PAY_LIMIT_TIPS_KEY)
    // 当天已记录的账号中是否包含当前账号
    var doNotNoticeAgain = false
    // An empty or missing record leaves doNotNoticeAgain false.
    if (!TextUtils.isEmpty(promptedRecord)) {
        try {
            val payPromptedInfo = JSONObject(promptedRecord)
            // When the record has no entry for the current day, getJSONArray throws JSONException,
            // which is caught below and leaves the flag false.
            val promptedUserList: JSONArray = payPromptedInfo.getJSONArray(currentDate)
            for (i in 0 until promptedUserList.length()) {
                val promptedUid: Any = promptedUserList.get(i)
                val currentAccount = MDKAccountManager.getCurrentAccount()
                // Compared with equals against the uid; once a match sets the flag it stays true
                // for the rest of the loop.
                if (promptedUid == currentAccount?.uid) {
                    doNotNoticeAgain = true
                }
            }
        } catch (e: JSONException) {
            // Malformed JSON is only logged, so order creation goes on with the flag false.
            ComboLog.w("startCreateOrder JSONException", e)
        }
    }

    val currentAccount = MDKAccountManager.getCurrentAccount()
    val who: HashMap<String, Any?> = hashMapOf(
        "account" to currentAccount?.getUid(),
        "token" to currentAccount?.getToken()
    )
    // country and channel_id are fixed values; all other fields come from the PayBean, game config
    // and device info.
    val order: HashMap<String, Any?> = hashMapOf(
        "account" to currentAccount?.getUid(),
        "pay_plat" to payPlat,
        "country" to "CHN",
        "currency" to payBean.currency,
        "amount" to payBean.amount,
        "game" to MDKConfig.getInstance().gameConfig.getGameKey(),
        "region" to MDKConfig.getInstance().gameConfig.getRegion(),
        "uid" to MDKConfig.getInstance().gameConfig.getRoleId(),
        "goods_title" to payBean.productName,
        "goods_extra" to payBean.productDesc,
        "goods_id" to payBean.gameProductId,
        "client_type" to SDKInfo.getClientType(),
        "device" to SDKInfo.deviceId(),
        "note" to payBean.expend,
        "channel_id" to 1,
        "delivery_url" to payBean.notifyUrl
    )
    // Added only when non-empty, so the key is absent, rather than empty, in both the request and
    // the signature input otherwise.
    if (!TextUtils.isEmpty(payBean.priceTier)) {
        order.put("price_tier", payBean.priceTier)
    }
    // The outer body holds open_id, special_info and who, none of which go into the signature.
    val body: HashMap<String, Any?> = hashMapOf(
        "open_id" to mihoyoOpenId,
        "special_info" to specialInfo,
        "who" to who,
        "order" to order
    )
    // The signature covers only what is in order at this point, including price_tier. goods_plat
    // and biz_meta are put into the same map afterwards, so they are sent inside "order" but are
    // not part of the sign input. Moving them above this line changes the signature.
    val sign = Tools.sign(order, MDKConfig.getInstance().gameConfig.getAppKey())
    body["sign"] = sign
    // Sent beside sign in the outer body, so the tip flag is not covered by the signature either.
    body["do_not_notice_again"] = doNotNoticeAgain

    // Like biz_meta below, it is included only when non-empty.
    if (!TextUtils.isEmpty(payBean.goodsPlat)) {
        order.put("goods_plat", payBean.goodsPlat)
    }
    if (!TextUtils.isEmpty(payBean.bizMeta)) {
        order.put("biz_meta", payBean.bizMeta)
    }
    // Posts the body as JSON to the endpoint registered as "createOrder" and parses the reply into
    // CreateOrderV2Entity.
    val call = ComboNetClient.default()
        .requestWithUrlId("createOrder")
        .withRequestConfig { builder: OkHttpRequestBuilder ->
            builder
                .post(
                    body
                )
                .headers(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json"
                )
        }
        .newCall<CreateOrderV2Entity>(CreateOrderV2Entity::class.java)

    // The prepared call is returned as an Observable, which cloudSubChannelCreateOrder hands to
    // startCreateOrderRequest along with its result callbacks.
    return RxJavaObservableAdapter.adapt(call)
}

override fun gatherCreateOrderInfo(
    currency: String?,
    amount: Int?,
    productId: String?,
    productName: String?,
    productDesc: String?,
    notifyUrl: String?,
    priceTier: String?,
    expend: String?,
    goodsPlat: String?,
    bizMeta: String?
): Observable<CreateOrderV2Entity>? {
    val director = CloudSubChannelPayExecutor.m__m
    // Slot 2 is the only way this method yields a value; this executor builds its orders through
    // cloudSubChannelCreateOrderInfo instead.
    if (director != null && director.isRedirect(2)) {
        return director.invocationDispatch(2,
            this,
            currency,
            amount,
            productId,
            productName,
            productDesc,
            notifyUrl,
            priceTier,
            expend,
            goodsPlat,
            bizMeta) as Observable<CreateOrderV2Entity>?
    }
    // Without a redirect the caller always gets null.
    return null
}
}

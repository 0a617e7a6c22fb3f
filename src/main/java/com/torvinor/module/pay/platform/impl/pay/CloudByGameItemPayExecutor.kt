/*
 * Builds and sends the create-order request for the cloud buy-game-item pay type, and sets up the
 * cashier for it. startPay checks the role id and region, stores them on the instance and then
 * passes control to the base pay flow. gatherCreateOrderInfo and initCashierConfig read those
 * stored fields, so they need startPay to have stored them first. The order parameters are posted
 * as JSON through CreateOrderRequestConfig, and the reply comes back as an Observable of
 * CreateOrderV2Entity. Each method first checks the hotfix director and, if it redirects that
 * method's index, forwards the call and skips its own body.
 */
package com.torvinor.module.pay.platform.impl.pay

import android.content.Context
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.ICall
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.payplatform.Lasion
import com.landaren.sdk.payplatform.enum_.PayFromType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class CloudByGameItemPayExecutor : AbstractPayExecutor(PayFromType.CLOUD_BUY_GAME_ITEM.value) {

    /**
     * Per-pay state that startPay overwrites on every call, even when the check then fails; both
     * fields are read by order creation and cashier setup.
     */
    @JvmField
    var region: String? = null
    @JvmField
    var roleId: String? = null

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
        val director = m__m
        // Index 1 belongs to this method; the dispatch result is cast back to the same Observable
        // type.
        if (director != null && director.isRedirect(1)) {
            @Suppress("UNCHECKED_CAST")
            return director.invocationDispatch(
                1,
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
                bizMeta
            ) as Observable<CreateOrderV2Entity>?
        }

        ComboLog.d("gatherCreateOrderInfo")
        // Gives an eight-digit day key; the fixed locale keeps the output the same whatever the
        // device's default locale is.
        val sdf = SimpleDateFormat(
            "yyyyMMdd",
            Locale.CHINA
        )
        val today = sdf.format(Date(System.currentTimeMillis()))
        val activity = MDKConfig.getInstance().activity

        // The stored value is expected to be a JSON object whose keys are day strings and whose
        // values are arrays of account uids.
        val orderTipsLimit = PreferenceTools.getString(activity as Context, AbstractPayExecutor.PAY_LIMIT_TIPS_KEY)
        var doNotNoticeAgain = false
        if (!TextUtils.isEmpty(orderTipsLimit)) {
            try {
                // Example: for {today: ["111","222"]} and a current uid of "222", the loop sets
                // doNotNoticeAgain to true; if today's key is missing, getJSONArray throws, the
                // catch logs it, and the flag stays false.
                val uids = JSONObject(orderTipsLimit).getJSONArray(today)
                for (index in 0 until uids.length()) {
                    val uid = uids.get(index)
                    // With no current account the right side is null, so a non-null array entry
                    // never matches.
                    if (uid == MDKAccountManager.getCurrentAccount()?.uid) {
                        doNotNoticeAgain = true
                    }
                }
            } catch (e: JSONException) {
                ComboLog.w("startCreateOrder JSONException", e)
            }
        }
        val currentAccount = MDKAccountManager.getCurrentAccount()
        // Both entries are null when no account is signed in; the map still goes into the request.
        val who: MutableMap<String, String?> = HashMap()
        who["account"] = currentAccount?.uid
        who["token"] = currentAccount?.token
        val order: MutableMap<String, Any?> = HashMap()
        order["account"] = currentAccount?.uid
        order["pay_plat"] = "payment-cn"
        order["country"] = "CHN"
        order["currency"] = currency
        order["amount"] = amount
        order["game"] = MDKConfig.getInstance().gameConfig.gameKey
        order["region"] = region
        order["uid"] = roleId
        order["goods_title"] = productName
        order["goods_extra"] = productDesc
        order["goods_id"] = productId
        order["client_type"] = SDKInfo.clientType
        order["device"] = MDKConfig.getInstance().gameConfig.deviceId
        // Here and at delivery_url a null becomes an empty string, while other optional fields can
        // stay null.
        order["note"] = expend ?: ""
        order["channel_id"] =
            1
        order["delivery_url"] = notifyUrl ?: ""
        // price_tier is left out entirely when it is null or empty.
        if (!TextUtils.isEmpty(priceTier)) {
            order["price_tier"] = priceTier
        }
        val params: MutableMap<String, Any> = HashMap()
        params["who"] = who
        params["order"] = order
        // Signs the order map as it stands at this point, using the game's app key.
        params["sign"] = Tools.sign(order, MDKConfig.getInstance().gameConfig.appKey)
        params["do_not_notice_again"] = doNotNoticeAgain
        params["special_info"] =
            "clgm"
        if (!TextUtils.isEmpty(goodsPlat)) {
            order["goods_plat"] = goodsPlat
        }
        if (!TextUtils.isEmpty(bizMeta)) {
            order["biz_meta"] = bizMeta
        }
        // The endpoint is chosen by the url id, and the config lambda shapes the request before
        // the typed call is made.
        val call: ICall<CreateOrderV2Entity> =
            ComboNetClient.default().requestWithUrlId(
                "createOrder"
            ).withRequestConfig(CreateOrderRequestConfig(params)).newCall(
                CreateOrderV2Entity::class.java
            )

        return RxJavaObservableAdapter.adapt(call)
    }


    override fun initCashierConfig() {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }

        // Every setting comes from the processor registered for this executor's payFromType,
        // looked up again for each argument; the fourth argument is always null.
        Lasion.configCashier(
            PayPlatformHandler.getAbstractPayProcessor(payFromType).abTestCashierId(),
            PayPlatformHandler.getAbstractPayProcessor(payFromType).blockH5Cashier(),
            PayPlatformHandler.getAbstractPayProcessor(payFromType).limitInt(),
            null,
            PayPlatformHandler.getAbstractPayProcessor(payFromType).abTestFoldOther(),
            PayPlatformHandler.getAbstractPayProcessor(payFromType).abTestDisableUserMarketing(),
            PayPlatformHandler.getAbstractPayProcessor(payFromType).abTestEnablePreload()
        )
        // Each missing value is passed as an empty string, so no argument is null.
        Lasion.setUserInfo(
            roleId ?: "",
            MHYCombo.accountModule()?.accountId ?: "",
            MHYCombo.accountModule()?.accountType ?: "",
            SDKInfo.channelId.toString(),
            MDKAccountManager.getCurrentAccount()?.token ?: ""
        )
    }

    override fun startPay(data: PayBean, callback: IInvokeCallback) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, data, callback)
            return
        }
        // Stored before validation, so a failed check still leaves these values on the instance.
        roleId = data.roleId
        region = data.region
        // isNullOrEmpty rejects both null and "", and the call ends with error code -107 without
        // reaching the base flow.
        if (roleId.isNullOrEmpty() || region.isNullOrEmpty()) {
            callback.callback(-107, "mdk pay failed cause: 区服参数为空，请检查", MDKTools.getString("pay_failed_uid_or_region_not_found"))
            return
        }
        // Runs only after both values pass the check, and before the base flow starts.
        PayPlatformHandler.startABTestRequest(PayFromType.CLOUD_BUY_GAME_ITEM.value)

        super.startPay(data, callback)
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}

// Posts the create-order parameters as JSON
class CreateOrderRequestConfig(val params: MutableMap<String, Any>) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    /**
     * Applied to the builder by withRequestConfig; when redirected, it returns the patch's builder
     * instead.
     */
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, builder) as OkHttpRequestBuilder
        }

        // Posts the whole params map with JSON content and accept headers.
        return builder.post(params).headers(
            "Content-Type" to "application/json",
            "Accept" to "application/json"
        )
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}

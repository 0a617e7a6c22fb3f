/*
 * Runs the cloud payment flow. startPay parses the pay data JSON into companion fields, then hands
 * off to the base executor. gatherCreateOrderInfo later builds the create-order body from those
 * fields and the current account, signs the order map with appKey, and posts it through
 * ComboNetClient as an Observable of CreateOrderV2Entity. The executor also registers itself as an
 * OkHttp interceptor, so intercept can add configured headers to create-order requests. The
 * settings are shared companion state, so startPay must run first, and each call overwrites them
 * for every instance.
 */
package com.torvinor.module.pay.platform.impl.pay

import android.content.Context
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.payplatform.caller.CustomPayInfo
import com.landaren.sdk.payplatform.enum_.PayFromType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

/**
 * Passes the CLOUD pay-from type value to the base executor and doubles as the interceptor added
 * to the create-order client.
 */
class CloudPayExecutor : AbstractPayExecutor(PayFromType.CLOUD.value), Interceptor {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * Null only until startPay runs. After that optInt yields 0 for a missing key, so
         * getCustomPayInfo falls back to SDKInfo.clientType only before any startPay.
         */
        var clientType: Int? = null
        /**
         * Set to true when this executor is added to a client builder's interceptors.
         */
        var requestInterceptorAdded: Boolean = false
        /**
         * These string settings are filled by startPay, and optString leaves them empty when a key
         * is absent.
         */
        var checkOrderUrl: String = ""
        var createOrderUrl: String = ""
        var region: String = ""
        var game: String = ""
        var extraHeads: String = ""
        var appKey: String = ""
    }

    override fun startPay(data: PayBean, callback: IInvokeCallback) {
        // When m__m reports a redirect for index 0, the call goes to its invocationDispatch and
        // the body below is skipped. The other methods do the same with their own indices.
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, data, callback)
            return
        }

        // Each key comes from a fresh parse of data.data. Null, empty or malformed data gives an
        // empty JSONObject, so the fields become empty strings or 0 instead of failing.
        checkOrderUrl = parserDataToJson(data.data).optString("check_order_url")
        createOrderUrl = parserDataToJson(data.data).optString("create_order_url")
        region = parserDataToJson(data.data).optString("region")
        game = parserDataToJson(data.data).optString("game")
        clientType = parserDataToJson(data.data).optInt("client_type")
        extraHeads = parserDataToJson(data.data).optString("extra_headers")
        appKey = parserDataToJson(data.data).optString("app_key")
        LogUtils.w(
            "CloudPayExecutor startPay: $region "
                    + "$checkOrderUrl $createOrderUrl $game $clientType $extraHeads $extraHeads"
        )
        // The settings are stored before the base flow runs, because later order creation and
        // interception read them.
        super.startPay(data, callback)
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
    ): Observable<CreateOrderV2Entity> {
        if (m__m?.isRedirect(1) == true) {
            @Suppress("UNCHECKED_CAST")
            return m__m?.invocationDispatch(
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
            ) as Observable<CreateOrderV2Entity>
        }
        val createOrderUrl = CloudPayExecutor.createOrderUrl
        // Formats today as eight digits, year then month then day. That string is the key looked
        // up in the stored tips JSON.
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        val now = dateFormat.format(date)
        val context: Context = MDKConfig.getInstance().activity
        val doNotNoticeAgain: Boolean
        // Expected to be a JSON object mapping such date strings to arrays of account uids.
        val tipsStr = PreferenceTools.getString(context, AbstractPayExecutor.PAY_LIMIT_TIPS_KEY)
        // Whether the current account is listed in today's pay limit tips
        doNotNoticeAgain = if (TextUtils.isEmpty(tipsStr)) {
            false
        } else {
            try {
                // getJSONArray throws when today has no entry, and the catch below turns that into
                // false.
                val uids = JSONObject(tipsStr).getJSONArray(now)
                var exist = false
                // The scan does not stop at a match, and the result is true if any listed entry
                // equals the current uid.
                for (i in 0 until uids.length()) {
                    val listedUid = uids[i]
                    val uid = MDKAccountManager.getCurrentAccount()?.uid
                    if (listedUid == uid) {
                        exist = true
                    }
                }
                exist
            } catch (e: JSONException) {
                ComboLog.w("startCreateOrder JSONException", e)
                false
            }
        }
        val currentAccount = MDKAccountManager.getCurrentAccount()
        // who carries the account credentials, and order carries the goods and payment details.
        val who: HashMap<String, Any?> = HashMap()
        who["account"] = currentAccount?.uid
        who["token"] = currentAccount?.token
        val order: HashMap<String, Any?> = HashMap()
        order["account"] = currentAccount?.uid
        order["pay_plat"] = "payment-cn"
        order["country"] = "CHN"
        order["currency"] = currency
        order["amount"] = amount
        order["game"] = game
        order["region"] = region
        order["uid"] = currentAccount?.uid
        order["goods_title"] = productName
        order["goods_extra"] = productDesc
        order["goods_id"] = productId
        order["client_type"] = clientType
        order["device"] = MDKConfig.getInstance().gameConfig.deviceId
        // A null note or delivery URL becomes an empty string, while price_tier is left out
        // entirely when empty.
        order["note"] = expend ?: ""
        order["channel_id"] = 1
        order["delivery_url"] = notifyUrl ?: ""
        order["goods_num"] = 1
        if (!TextUtils.isEmpty(priceTier)) {
            order["price_tier"] = priceTier
        }
        val params: HashMap<String, Any?> = HashMap()
        params["who"] = who
        params["order"] = order
        // The signature is computed over the order map as it stands at this point. who and
        // do_not_notice_again sit outside order, so the signature does not cover them.
        val sign = Tools.sign(order, appKey)
        params["sign"] = sign
        params["do_not_notice_again"] = doNotNoticeAgain
        if (goodsPlat?.isNotEmpty() == true) {
            order["goods_plat"] = goodsPlat
        }
        if (bizMeta?.isNotEmpty() == true) {
            order["biz_meta"] = bizMeta
        }
        LogUtils.w("pay params: $params")
        // Posts params as the JSON body to the URL captured by startPay.
        val call = ComboNetClient.default().requestUrl(createOrderUrl)
            .withRequestConfig { builder: OkHttpRequestBuilder ->
                builder.post(params)
                    .headers("Content-Type" to "application/json", "Accept" to "application/json")
            }
            .withClientConfig { builder: OkHttpClient.Builder ->
                if (builder.interceptors().contains(this).not()) {
                    builder.addInterceptor(this)
                    requestInterceptorAdded = true
                }
                builder
            }
            .newCall(CreateOrderV2Entity::class.java)
        // Wraps the call so the caller receives the parsed CreateOrderV2Entity as an Observable.
        return RxJavaObservableAdapter.adapt(call)
    }

    override fun getCustomPayInfo(): CustomPayInfo {
        if (m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY) as CustomPayInfo
        }
        // The client type is sent as text. For example, a client_type of 0 stored by startPay
        // gives "0".
        return CustomPayInfo(
            PayFromType.CLOUD.value,
            game,
            region,
            (clientType ?: SDKInfo.clientType).toString()
        )
    }

    private fun parserDataToJson(data: String?): JSONObject {
        if (m__m?.isRedirect(3) == true) {
            return m__m?.invocationDispatch(3, this, data) as JSONObject
        }
        // Null or empty input and any parse exception all return a new empty JSONObject, so
        // callers never get null.
        if (!TextUtils.isEmpty(data)) {
            try {
                return JSONObject(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return JSONObject()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (m__m?.isRedirect(4) == true) {
            return m__m?.invocationDispatch(4, this, chain) as Response
        }
        // Requests whose URL does not contain createOrderUrl pass through unchanged.
        if (chain.request().url().toString().contains(createOrderUrl).not()) {
            return chain.proceed(chain.request())
        }
        // Create-order requests carry the extra headers given in the pay data
        val builder = chain.request().newBuilder()
        try {
            // extraHeads must be a JSON object. For example, {"x-a":1} sets header x-a to "1" and
            // replaces any existing value. Malformed JSON adds nothing, and the request still
            // proceeds.
            if (extraHeads.isNotEmpty()) {
                val extraHeadersJson = JSONObject(extraHeads)
                val keys = extraHeadersJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = extraHeadersJson.opt(key)
                    if (value != null) {
                        builder.header(key, value.toString())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs after the extra headers, so the auto-test flag decides the final value or
        // absence of that header.
        if (ComboNetClient.enableUiAutoTest) {
            builder.header("x-rpc-auto_test", "true")
        } else {
            builder.removeHeader("x-rpc-auto_test")
        }
        return chain.proceed(builder.build())
    }
}

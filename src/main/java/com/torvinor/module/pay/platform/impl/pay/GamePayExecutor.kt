/*
 * Builds and sends the create-order request for game-originated payments, returning the server
 * reply as an Observable of CreateOrderV2Entity. It first checks a stored JSON map of dates to
 * account uids to see whether the current account has already been listed today. Then it assembles
 * account, order and signature maps, adds optional order fields, and posts everything through
 * ComboNetClient under the "createOrder" URL id.
 */
package com.torvinor.module.pay.platform.impl.pay

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.sdk.payplatform.enum_.PayFromType
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Passes PayFromType.GAME.value to AbstractPayExecutor as this executor's source type.
 */
class GamePayExecutor : AbstractPayExecutor(PayFromType.GAME.value) {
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
        ComboLog.d("gatherCreateOrderInfo")

        // Yields eight digits of year, month and day, which is the key read from the stored tips
        // JSON.
        val currentDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(System.currentTimeMillis()))
        var jsonString: String? = PreferenceTools.getString(
            MDKConfig.getInstance().activity,
            AbstractPayExecutor.PAY_LIMIT_TIPS_KEY
        )
        // 当前账号是否已在今日的提示名单中
        var doNotNoticeAgain = false
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                val json = JSONObject(jsonString)
                // Throws JSONException when today's key is missing, or when the stored string is
                // not a JSON object; the catch below then leaves doNotNoticeAgain false.
                val uidJsonArray = json.getJSONArray(currentDate)
                for (i in 0 until uidJsonArray.length()) {
                    val uid = uidJsonArray[i]
                    // Elements come back untyped and are compared by equality with the current uid
                    // string, so a uid stored as a JSON number would not match; the loop keeps
                    // running after a match, and any single match is enough.
                    if (uid == MDKAccountManager.getCurrentAccount()?.uid) {
                        doNotNoticeAgain = true
                    }
                }
            }
        } catch (e: JSONException) {
            ComboLog.w("startCreateOrder JSONException", e)
        }
        // Each getCurrentAccount() call is made separately; with no logged-in account, account and
        // token become null entries.
        val who = hashMapOf<String, Any?>()
        who["account"] = MDKAccountManager.getCurrentAccount()?.uid
        who["token"] = MDKAccountManager.getCurrentAccount()?.token
        val order = hashMapOf<String, Any?>()
        order["account"] = MDKAccountManager.getCurrentAccount()?.uid
        order["pay_plat"] = "payment-cn"
        order["country"] = "CHN"
        order["currency"] = currency
        order["amount"] = amount
        order["game"] = MDKConfig.getInstance().gameConfig.gameKey
        order["region"] = MDKConfig.getInstance().gameConfig.region
        order["uid"] = MDKConfig.getInstance().gameConfig.roleId
        order["goods_title"] = productName
        order["goods_extra"] = productDesc
        order["goods_id"] = productId
        order["client_type"] = SDKInfo.clientType
        order["device"] = MDKConfig.getInstance().gameConfig.deviceId
        order["note"] = expend
        order["channel_id"] = 1
        order["delivery_url"] = notifyUrl
        // price_tier is sent only when non-empty; a null or empty tier leaves the key out
        // entirely.
        if (!TextUtils.isEmpty(priceTier)) {
            order["price_tier"] = priceTier ?: ""
        }
        val param = hashMapOf<String, Any>()
        param["who"] = who
        param["order"] = order
        // The signature covers the order map as it stands at this point; goods_plat and biz_meta
        // are added below, so moving those blocks above this line would change what is signed.
        param["sign"] = Tools.sign(order, MDKConfig.getInstance().gameConfig.appKey)
        param["do_not_notice_again"] = doNotNoticeAgain

        // Evaluates true only when goodsPlat is non-null and non-empty; null gives null == false,
        // which is false.
        if (goodsPlat?.isNullOrEmpty() == false){
            order["goods_plat"] = goodsPlat
        }

        if (bizMeta?.isNullOrEmpty() == false){
            order["biz_meta"] = bizMeta
        }

        // The body holds three maps plus a flag: who (account and token), order, sign, and
        // do_not_notice_again.
        val call = ComboNetClient.default().requestWithUrlId("createOrder")
            .withRequestConfig {
                it.post(param).headers(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                )
            }.newCall(CreateOrderV2Entity::class.java)
        // Wraps the typed call into an rx Observable that emits the parsed CreateOrderV2Entity.
        return RxJavaObservableAdapter.adapt(call)
    }
}

/*
 * Runs the part of a payment that every pay-from type shares and leaves only the order request to
 * subclasses. A start call first stamps PayPlatformHandler with a fresh life-cycle id, the amount
 * and empty user data. It then stops with -107 when the SDK has no activity or the accounts
 * differ; otherwise it passes StartPayFlowInnerAction through checkState. The later steps take
 * what comes next as lambdas: startCreateOrderFlow shows loading and subscribes to the subclass's
 * order Observable, executePayLimit may hold the flow behind an alert, and realPay configures the
 * cashier and opens it through Lasion.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.PayPlatformTracker
import com.torvinor.module.pay.platform.api.IPayExecutor
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.account.AccountRefresher
import com.landaRen.sdk.platform.module.account.GuestBinder
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.AlertActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.sdk.payplatform.Lasion
import com.landaren.sdk.payplatform.caller.CustomPayInfo
import com.landaren.sdk.payplatform.caller.PayOrderInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

/**
 * The pay flow shared by every pay-from type: start checks, sign-in and real-name checks, parameter
 * check, create order (gatherCreateOrderInfo of the subclass), pay-limit reminder, then the cashier.
 */
abstract class AbstractPayExecutor(val payFromType: String) : IPayExecutor {

    /**
     * Unpacks the bean into the long overload in the same order; data, roleId and region are not
     * passed on.
     */
    override fun startPay(data: PayBean, callback: IInvokeCallback) {
        startPay(
            data.amount, data.gameProductId, data.currency, data.productName, data.productDesc,
            data.expend, data.notifyUrl, data.priceTier, data.goodsPlat, data.bizMeta, callback
        )
    }

    override fun startPay(
        amount: Int?, gameProductId: String?, currency: String?, productName: String?, productDesc: String?,
        expend: String?, notifyUrl: String?, priceTier: String?, goodsPlat: String?, bizMeta: String?,
        callback: IInvokeCallback
    ) {
        // Set before any check, so even a rejected attempt gets its own id, made of the device id,
        // an underscore and a random UUID.
        PayPlatformHandler.setCurrentPayLifeCycleId(SDKInfo.deviceId() + "_" + UUID.randomUUID().toString())
        // A null amount is stored as 0.
        PayPlatformHandler.setCurrentPayAmount(amount ?: 0)
        PayPlatformHandler.setUpdateUserData(emptyMap())
        // Reported before the checks below, so every start call, accepted or not, sends one
        // game_sdk event.
        PayPlatformTracker.reportEvent("game_sdk", null, null, null, payFromType)
        // Both start checks answer -107 and return before any sign-in check runs.
        if (MDKTools.isActivityEmpty()) {
            callback.callback(-107, "mdk pay failed cause: please init first.", MDKTools.getString("pay_failed_illegal_params"))
            return
        }
        if (AccountMismatchChecker.isMismatch(MDKConfig.getInstance().activity)) {
            callback.callback(-107, "mdk pay failed cause: account id mismatch.", MDKTools.getString("pay_failed_invalid_account"))
            return
        }
        // The rest of the flow lives in StartPayFlowInnerAction, and the flow reaches that action
        // only through checkState.
        checkState(
            callback, StartPayFlowInnerAction(
                this, callback, productName, amount, gameProductId, currency, productDesc,
                expend, notifyUrl, priceTier, goodsPlat, bizMeta
            )
        )
    }

    /** Not signed in: -107; a guest binds an account first; else action runs. */
    fun checkState(callback: IInvokeCallback?, action: () -> Unit) {
        val account = MDKAccountManager.getCurrentAccount()
        // With a null callback, a signed-out player is turned away with no answer; the preload
        // cleanup still runs.
        if (account == null) {
            callback?.callback(-107, "mdk pay failed cause: not signed in.", MDKTools.getString("pay_failed_not_signed_in"))
            clearPreloadWeb()
            return
        }
        // A guest does not reach action here; the action and callback are handed to
        // CheckStateBindCallback instead.
        if (account.isGuest) {
            GuestBinder.bind(CheckStateBindCallback(this, action, callback))
            return
        }
        action()
    }

    /** Refreshes the account; CheckRealNameSubscriber runs action once it is real-name verified. */
    fun checkRealName(callback: IInvokeCallback?, action: () -> Unit) {
        AccountRefresher.refresh().subscribe(CheckRealNameSubscriber(this, action, callback))
    }

    /** Name of the first empty required value, or null. */
    fun checkPayParams(productName: String?): String? = if (productName.isNullOrEmpty()) "productName" else null

    /** Nothing in this build preloads a cashier page through WebViewManager, so there is none to destroy. */
    fun clearPreloadWeb() {
    }

    fun startCreateOrderFlow(
        amount: Int?, gameProductId: String?, currency: String?, productName: String?, productDesc: String?,
        expend: String?, notifyUrl: String?, priceTier: String?, goodsPlat: String?, bizMeta: String?,
        callback: IInvokeCallback
    ) {
        PayPlatformHandler.showLoading()
        MDKKibanaReport.payModuleKibanaReport(
            "pay_create_order", mapOf(
                "msg" to "start create order",
                "amount" to amount,
                "productId" to gameProductId,
                "pay_from_type" to payFromType
            ), 0, true
        )
        // May return null; startCreateOrderRequest turns that into a -999 failure.
        val flow = gatherCreateOrderInfo(
            currency, amount, gameProductId, productName, productDesc, notifyUrl, priceTier, expend, goodsPlat, bizMeta
        )
        // Success goes to AbstractPayExecutorStartCreateOrderFlowLambda together with the values
        // the later steps need. Failure and cancel answer the game right here.
        startCreateOrderRequest(
            flow,
            AbstractPayExecutorStartCreateOrderFlowLambda(this, gameProductId, productName, priceTier, amount, callback),
            { code, msg ->
                callback.callback(
                    code, "mdk pay failed cause: create order failed,code is $code,msg is $msg",
                    MDKTools.getString("pay_failed_common_error")
                )
                clearPreloadWeb()
            },
            { msg ->
                PayPlatformHandler.closeLoading()
                callback.callback(-108, "mdk pay cancel: $msg")
                clearPreloadWeb()
            }
        )
    }

    fun startCreateOrderRequest(
        flow: Observable<CreateOrderV2Entity>?,
        createOrderSuccess: (CreateOrderV2Entity?) -> Unit,
        createOrderFailed: (Int, String?) -> Unit,
        createOrderCancel: (String?) -> Unit
    ) {
        // A subclass that returns no Observable ends the flow here: loading is closed and -999 is
        // reported with the pay-from type in the message.
        if (flow == null) {
            PayPlatformHandler.closeLoading()
            createOrderFailed(-999, "no create order request for $payFromType")
            return
        }
        // The subscriber takes cancel before failed, which is not this method's order; swapping
        // them would send cancels to the failure answer.
        flow.subscribe(
            AbstractPayExecutorStartCreateOrderRequestSubscriber(this, createOrderSuccess, createOrderCancel, createOrderFailed)
        )
    }

    /** Shows the server's pay-limit reminder, if the reply has one, before the flow goes on. */
    fun executePayLimit(entry: CreateOrderV2Entity?, continuePayFlow: () -> Unit, cancelPayFlow: () -> Unit) {
        val tips = entry?.payLimitTips
        // A null reply or empty tips skips the alert and continues at once.
        if (tips.isNullOrEmpty()) {
            continuePayFlow()
            return
        }
        PayPlatformHandler.closeLoading()
        // Both refs start false and are shared by the event and the alert, so what the player
        // picks in the alert is what the event reads.
        val clickedContinue = Ref.BooleanRef()
        val noTipToday = Ref.BooleanRef()
        val event = ExecutePayLimitUiEvent(this, clickedContinue, continuePayFlow, cancelPayFlow, noTipToday, "pay_limit")
        AlertActivity.pending = AlertActivity.PayLimitAlert(event, tips, clickedContinue, noTipToday)
        event.show()
    }

    /** Adds the current uid under today's key of the record that gatherCreateOrderInfo reads. */
    fun updatePayLimitRecord(noTipToday: Boolean) {
        val uid = MDKAccountManager.getCurrentAccount()?.uid
        // Nothing is stored unless the player ticked no-tip-today and an account is signed in.
        if (!noTipToday || uid == null) return
        val context = ComboApplication.getContext()
        // Day key in yyyyMMdd form; with a fixed locale the key does not depend on the device's
        // locale.
        val today = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(System.currentTimeMillis()))
        val uids = try {
            // A record that does not parse, or that has no entry for today, throws JSONException
            // and starts from an empty array.
            JSONObject(PreferenceTools.getString(context, PAY_LIMIT_TIPS_KEY)).getJSONArray(today)
        } catch (e: JSONException) {
            JSONArray()
        }
        // Adds the uid once; a second tick on the same day leaves the array as it was.
        if ((0 until uids.length()).none { uids[it] == uid }) {
            uids.put(uid)
        }
        // Only today's key is written back, so earlier days are dropped. For example, {d1:[u1]}
        // saved by u2 on day d2 becomes {d2:[u2]}.
        PreferenceTools.saveString(context, PAY_LIMIT_TIPS_KEY, JSONObject().put(today, uids).toString())
    }

    fun realPay(
        productName: String?,
        priceTier: String?,
        entry: CreateOrderV2Entity?,
        paySuccess: () -> Unit,
        payFailed: (code: Int, msg: String) -> Unit,
        payCancel: (code: Int, msg: String) -> Unit
    ) {
        // Cashier settings and user info are set before pay opens the cashier.
        initCashierConfig()
        // With a null entry every order field goes to the cashier as null.
        Lasion.pay(
            ComboApplication.getCurrentActivity(),
            PayOrderInfo(entry?.orderNo, entry?.amount, entry?.goodsId, productName, priceTier, entry?.encodeOrder),
            getCustomPayInfo(),
            RealPayCallback(paySuccess, payFailed, payCancel),
            RealPayDismissRunnable
        )
    }

    /** Configures the cashier from the A/B values of this pay-from type's processor. */
    open fun initCashierConfig() {
        // The processor is looked up by this executor's pay-from type, so each type's cashier gets
        // that type's A/B values.
        val processor = PayPlatformHandler.getAbstractPayProcessor(payFromType)
        Lasion.configCashier(
            processor.abTestCashierId(),
            processor.blockH5Cashier(),
            processor.limitInt(),
            null,
            processor.abTestFoldOther(),
            processor.abTestDisableUserMarketing(),
            processor.abTestEnablePreload()
        )
        // Missing role, account or token values are sent as empty strings rather than null.
        Lasion.setUserInfo(
            MDKConfig.getInstance().gameConfig.roleId ?: "",
            MHYCombo.accountModule()?.accountId ?: "",
            MHYCombo.accountModule()?.accountType ?: "",
            SDKInfo.channelId.toString(),
            MDKAccountManager.getCurrentAccount()?.token ?: ""
        )
    }

    /** Caller data for the cashier; the game's own payments need none. */
    open fun getCustomPayInfo(): CustomPayInfo? = null

    /**
     * Pay-from types without a sub-channel answer failure -999 at once, synchronously. These
     * members are open overrides, so a subclass can replace them.
     */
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
        createOrderFailed(-999, "$payFromType has no cloud sub-channel order")
    }

    override fun cloudSubChannelCheckOrder(
        orderId: String,
        checkOrderSuccess: (PayCheckOrderEntity?) -> Unit,
        checkOrderFailed: (Int, String?) -> Unit
    ) {
        // Order checks get the same synchronous -999 answer.
        checkOrderFailed(-999, "$payFromType has no cloud sub-channel order")
    }

    /**
     * Builds the order request from the payment values; unlike startPay it takes currency first.
     * Returning null makes startCreateOrderRequest fail the flow with -999.
     */
    abstract fun gatherCreateOrderInfo(
        currency: String?, amount: Int?, productId: String?, productName: String?, productDesc: String?,
        notifyUrl: String?, priceTier: String?, expend: String?, goodsPlat: String?, bizMeta: String?
    ): Observable<CreateOrderV2Entity>?

    companion object {
        // Preference key of the no-tip-today record, a JSON object from a yyyyMMdd day to an array
        // of uids.
        const val PAY_LIMIT_TIPS_KEY = "mihoyo_pay_limit_tips_key"
    }
}

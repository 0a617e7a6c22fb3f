/*
 * Connects the game SDK to a DouYin cloud-game host through GBCommonSDK: it starts the SDK, reads
 * and decrypts the host's encrypted device identifiers, signs the player in and runs cloud
 * payments. Sign-in goes from a host token to a passport login, then to a game code from the
 * passport, then to loginByGameAccountGPTokenAfter. Its outcome is kept in douyinLoginResult,
 * whose mihoyoOpenId later goes with every created order. Payment creates an order through the pay
 * module, hands it to the host's pay call, then polls the order status once a second until it
 * settles or a 30 s TimeCount runs out. Timers, retry runnables, the pay callback and the login
 * state are shared fields of this singleton.
 */
package com.landaren.combo.account.subchannel

import android.app.Activity
import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService
import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.api.ICloudSubChannelPayModule
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.UIManager
import com.landaRen.sdk.platform.module.login.third.douyin.DouYinTracker
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.trace.H5LogProxy
import com.landaren.platform.account.sdk.login.douyin.PorteDouYinLoginManager
import com.landaren.platform.utilities.JsonHelper
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * As an object, one set of the fields below lives for the whole process, so a second login or
 * payment reuses and overwrites the state left by the first.
 */
object DouYinCloudManager {
    /**
     * These bytes serve as both the AES key and the CBC IV in decrypt, so the constant must encode
     * to a length AES accepts (16, 24 or 32 bytes), and the IV must be 16 bytes.
     */
    private const val DOUYIN_CRYPT_KEY = "YOUR_16_BYTE_KEY"

    /**
     * Non-null only while an order is being polled. TimeCount.onFinish sets it back to null, and
     * checkOrder and checkOrderFailureHandler stop retrying once it is null.
     */
    private var checkOrderTimer: TimeCount? = null
    /**
     * The latest delayed re-check posted by retryCheckOrder. It is kept so onFinish and
     * gameActivityOnDestroy can remove it from mHandler.
     */
    private var checkOrderRunnable: Runnable? = null
    /**
     * The caller of the latest payFlow. Polling results and the timeout report to it, so a new
     * payFlow redirects any poll still running.
     */
    private var payCallback: IInvokeCallback? = null
    /**
     * Bound to the main looper, so the retries and the 8 s login timeout run on the UI thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set only by a successful getEncryptDeviceInfo. douyinCloudLogin checks it to ask for device
     * info again after a good login.
     */
    private var initDeviceSuccess: Boolean = false

    /**
     * Null until a cloud login has answered. payFlow reads mihoyoOpenId from it, and
     * checkDouYinLoginResult skips a new login when its result is true.
     */
    private var douyinLoginResult: DouYinLoginResult? = null
    /**
     * A one-shot latch for checkDouYinLoginResult: whichever of the login answer and the 8 s
     * timeout sets it first gets to act, and the other does nothing.
     */
    private var payCheckLoginStatus = false
    /**
     * The pending 8 s timeout. It is kept so the next check can remove it before posting its own.
     */
    private var loginCheckTimeout: Runnable? = null

    data class DouYinLoginResult(
        val result: Boolean, val gameCode: String? = null,
        val mihoyoOpenId: String? = null, val douyinOpenId: String? = null
    )

    /**
     * Any Throwable from the SDK is caught and logged with code -1, so a failed SDK start does not
     * stop the host app from starting.
     */
    fun applicationOnCreate(context: Application) {
        try {
            GBCommonSDK.onCreate(context)
        } catch (e: Throwable) {
            H5LogProxy.recordEvent(
                mapOf(
                    "module" to "douyin", "function" to "applicationOnCreate",
                    "code" to -1, "msg" to e.message
                )
            )
        }
    }

    fun gameActivityOnCreate(activity: Activity) {
        try {
            GBCommonSDK.setGameActivity(activity)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * CountDownTimer.cancel does not run onFinish, so leaving the activity mid-poll stops both the
     * timer and the pending re-check without reporting a timeout to payCallback.
     */
    fun gameActivityOnDestroy() {
        checkOrderTimer?.cancel()
        checkOrderRunnable?.let { mHandler.removeCallbacks(it) }
    }

    /**
     * 是否正在运行抖音云游
     *
     * @return false: 常规公版
     * true: 抖音云游
     */
    fun isRunningCloud(): Boolean {
        return GBCommonSDK.isRunningCloud()
    }

    /**
     * Runs successAction at once when an earlier login succeeded. Otherwise it starts a fresh
     * login and races it against an 8 s timeout. The latch makes sure exactly one of successAction
     * or failedAction runs. For example, if the login answers at 3 s, the success path sets the
     * latch, and the timeout that fires at 8 s finds it set and returns.
     */
    fun checkDouYinLoginResult(successAction: () -> Unit, failedAction: () -> Unit) {
        if (douyinLoginResult?.result == true) {
            H5LogProxy.recordEvent(
                mapOf(
                    "module" to "douyin",
                    "function" to "checkDouYinLoginResult",
                    "code" to 0
                )
            )

            successAction()
            return
        }

        // The latch is cleared before the new login starts, so that neither the answer nor the
        // timeout of this call is blocked by an earlier one.
        payCheckLoginStatus = false
        PayPlatformHandler.showLoading()
        douyinCloudLogin(getRiskControlInfo(), showLoading = false, callback = object : DouYinCloudLoginCallback {
            override fun onResult(result: DouYinLoginResult) {
                // The answer may come on any thread. Posting it to the main looper means the latch
                // is read and written on the same thread as the timeout runnable.
                Handler(Looper.getMainLooper()).post(
                    object : Runnable {
                        override fun run() {
                            if (!payCheckLoginStatus) {
                                payCheckLoginStatus = true
                                // A failed retry also replaces douyinLoginResult, so a later check
                                // tries again instead of reusing an old success.
                                douyinLoginResult = result
                                if (douyinLoginResult?.result == true) {
                                    H5LogProxy.recordEvent(
                                        mapOf(
                                            "module" to "douyin",
                                            "function" to "retryDouYinLogin",
                                            "code" to 0
                                        )
                                    )

                                    PayPlatformHandler.closeLoading()
                                    successAction()
                                } else {
                                    H5LogProxy.recordEvent(
                                        mapOf(
                                            "module" to "douyin",
                                            "function" to "retryDouYinLogin",
                                            "code" to -1
                                        )
                                    )

                                    PayPlatformHandler.closeLoading()
                                    failedAction()
                                }
                            }
                        }
                    }
                )
            }
        })

        // Removes the timeout left by an earlier check, so that its failedAction cannot fire in
        // the middle of this one.
        loginCheckTimeout?.let { mHandler.removeCallbacks(it) }
        mHandler.postDelayed(
            object : Runnable {
                override fun run() {
                    if (!payCheckLoginStatus) {
                        payCheckLoginStatus = true
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "douyin",
                                "function" to "checkDouYinLoginResult",
                                "code" to -1, "msg" to "timeout 8s"
                            )
                        )

                        PayPlatformHandler.closeLoading()
                        failedAction()
                    }
                }
            }.also { loginCheckTimeout = it }, 8000L
        )
    }

    fun exitCloud() {
        GBCommonSDK.getService(ICloudGameService::class.java)
            ?.exitCloud()
    }

    /**
     * 初始化设备信息
     * @param resultAction initDevice 结束后的回调
     */
    fun initDeviceInfo(resultAction: (() -> Unit)?) {
        // Every path through the callback ends by running resultAction. The catch below covers a
        // throw from the request itself. If getService gives null, the ?. call skips the request
        // and resultAction is not run.
        try {
            GBCommonSDK.getService(ICloudGameService::class.java)?.getEncryptDeviceInfo(
                object : CloudGameCallback<String> {
                    override fun onSuccess(result: String?) {
                        initDeviceSuccess = true

                        // A null or unparsable result falls back to an empty
                        // DouYinCloudDeviceInfo, so the decrypt calls below only see null fields.
                        val deviceInfo = JsonHelper.fromJSON(result, DouYinCloudDeviceInfo::class.java)
                            ?: DouYinCloudDeviceInfo()
                        // decrypt returns null when it fails, so a field that cannot be decrypted
                        // is stored as null rather than as ciphertext.
                        deviceInfo.oaid = decrypt(deviceInfo.oaid)
                        deviceInfo.idfa = decrypt(deviceInfo.idfa)
                        deviceInfo.androidId = decrypt(deviceInfo.androidId)
                        deviceInfo.caid = decrypt(deviceInfo.caid)

                        SDKInfo.initCloudGameDeviceInfo(deviceInfo.toThirdPartyCloudGameDeviceInfo())

                        resultAction?.invoke()

                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "douyin", "function" to "initDeviceInfo", "msg" to result
                            )
                        )
                    }

                    override fun onFail(code: Int, msg: String?) {
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "douyin", "function" to "initDeviceInfo",
                                "code" to code, "msg" to msg
                            )
                        )

                        // A failure still publishes device info, built from empty defaults, so
                        // SDKInfo is always set up before resultAction runs.
                        SDKInfo.initCloudGameDeviceInfo(DouYinCloudDeviceInfo().toThirdPartyCloudGameDeviceInfo())
                        resultAction?.invoke()
                    }

                }
            )
        } catch (throwable: Throwable) {
            resultAction?.invoke()
        }
    }

    /**
     * Tags the SDK setup with the "douyin" package channel and passes the SDK's success or failure
     * straight to the caller.
     */
    fun cloudInit(activity: Activity, callback: ICloudSubChannelModule.ICloudInitCallback) {
        val initConfig = InitConfig.Builder()
            .packageChannel("douyin")
            .build()

        GBCommonSDK.init(activity, object : InitCallback {
            override fun onInitSuccess() {
                callback.onSuccess()
            }

            override fun onInitFail(code: Int, msg: String?) {
                callback.onFailed(code, msg)
            }
        }, initConfig)
    }

    /**
     * Shows the pre-loading UI and asks the host for a token. The token is passed to the
     * passport's loginByDouYinCloud, and the passport's answer arrives at loginFlowCallback. Only
     * after a passport success does the cloud login in douyinCloudLogin run.
     */
    fun loginFlow(callback: LoginCallback) {
        val loginFlowCallback = object : LoginCallback {
            override fun onSuccess(
                uid: String?, channelToken: String?, isGuest: Boolean,
                isNewAccount: Boolean, isCloudLogin: Boolean
            ) {
                // Whatever the cloud login returns, the caller gets the passport success. The
                // result is only stored, and payment later goes through checkDouYinLoginResult,
                // which retries a failed login.
                douyinCloudLogin(getRiskControlInfo(), showLoading = true, callback = object : DouYinCloudLoginCallback {
                    override fun onResult(result: DouYinLoginResult) {
                        douyinLoginResult = result
                        callback.onSuccess(uid, channelToken, isGuest, isNewAccount, isCloudLogin)
                    }
                })
            }

            override fun onFailed(code: Int, msg: String?) {
                H5LogProxy.recordEvent(
                    mapOf(
                        "module" to "douyin", "function" to "douyinLoginPassport",
                        "code" to code, "msg" to msg
                    )
                )

                callback.onFailed(code, msg)
                // Failure and cancel are both recorded with traceLoginFailed, after the caller has
                // been told.
                DouYinTracker.traceLoginFailed()
            }

            override fun onCancel() {
                callback.onCancel()
                DouYinTracker.traceLoginFailed()
            }
        }

        UIManager.showPreLoading()
        preLoginByDouYinCloud(loginFlowPreLoginCallback(loginFlowCallback))
    }

    private fun preLoginByDouYinCloud(callback: PorteDouYinLoginManager.PreLoginCallback) {
        // The token callback feeds loginFlowPreLoginCallback through preLoginGetTokenCallback. An
        // empty token is turned into a failure there.
        GBCommonSDK.getService(ICloudGameService::class.java)
            .loginByGameAccountGPTokenBefore(preLoginGetTokenCallback(callback))
    }

    /**
     * Gives an empty string when the service or its riskControlInfo is null. Only that empty case
     * is logged, and callers pass the empty string on unchanged.
     */
    internal fun getRiskControlInfo(): String {
        val riskInfo = GBCommonSDK.getService(ICloudGameService::class.java)?.riskControlInfo ?: ""
        if (riskInfo.isEmpty()) {
            H5LogProxy.recordEvent(
                mapOf("module" to "douyin", "function" to "getRiskControlInfo", "msg" to riskInfo)
            )
        }

        return riskInfo
    }

    /**
     * Has the passport turn the risk info into a game code and open IDs, then hands the DouYin
     * open ID and the game code to the host. The callback gets true with all three IDs only when
     * the host answers code 0. A passport failure or any non-zero code gives
     * DouYinLoginResult(false). If passportPlatformInternal() gives null, run is skipped and the
     * callback is never called; checkDouYinLoginResult still ends through its 8 s timeout.
     */
    internal fun douyinCloudLogin(riskInfo: String, showLoading: Boolean, callback: DouYinCloudLoginCallback) {
        val getGameCodeCallback = object : PorteDouYinLoginManager.GetGameCodeCallback {
            override fun onSuccess(gameCode: String, mihoyoOpenId: String, douyinOpenId: String) {
                val cloudGameLoginInfo = CloudGameLoginInfo(douyinOpenId, gameCode)
                GBCommonSDK.getService(ICloudGameService::class.java).loginByGameAccountGPTokenAfter(
                    cloudGameLoginInfo, object : CloudGameLoginCallback {
                        override fun onResult(code: Int, msg: String?, data: CloudGameLoginData?) {
                            if (code == 0) {
                                // Device info is asked for again after a good login when the first
                                // request did not succeed. The retry only logs its outcome through
                                // retryInitDeviceInfoAction.
                                if (initDeviceSuccess.not()) {
                                    H5LogProxy.recordEvent(
                                        mapOf(
                                            "module" to "douyin",
                                            "function" to "initDeviceInfo",
                                            "msg" to "retry again"
                                        )
                                    )

                                    initDeviceInfo(retryInitDeviceInfoAction)
                                }

                                DouYinTracker.traceLoginSucceed()
                                H5LogProxy.recordEvent(
                                    mapOf(
                                        "module" to "douyin",
                                        "function" to "loginByGameAccountGPTokenAfter",
                                        "code" to 0,
                                        "msg" to "userId=${data?.userId}, isNewUser=${data?.isNewUser}, " +
                                            "ageType=${data?.ageType}, isVerified=${data?.isVerified}, " +
                                            "needAntiAddiction=${data?.needAntiAddiction}"
                                    )
                                )

                                callback.onResult(
                                    DouYinLoginResult(
                                        true, gameCode, mihoyoOpenId,
                                        douyinOpenId
                                    )
                                )
                            } else {
                                callback.onResult(DouYinLoginResult(false))
                                DouYinTracker.traceLoginFailed()

                                H5LogProxy.recordEvent(
                                    mapOf(
                                        "module" to "douyin",
                                        "function" to "loginByGameAccountGPTokenAfter",
                                        "code" to code, "msg" to msg
                                    )
                                )
                            }
                        }
                    }
                )
            }

            override fun onFailed(code: Int, msg: String?) {
                H5LogProxy.recordEvent(
                    mapOf(
                        "module" to "douyin", "function" to "getGameCodeByDouYinCloud",
                        "code" to code, "msg" to msg
                    )
                )

                callback.onResult(DouYinLoginResult(false))
                DouYinTracker.traceLoginFailed()
            }
        }

        ComboInternal.passportPlatformInternal()?.run {
            getGameCodeByDouYinCloud(riskInfo, showLoading, getGameCodeCallback)
        }
    }

    /**
     * Stores the callback, creates an order tagged with the stored mihoyoOpenId (or "" when no
     * login has answered), and on success passes the order to the host's pay call. Host code 0
     * starts polling. Any other code, or a null result, reports -108 at once. If
     * payPlatformModule() gives null, nothing runs and the callback is not called.
     */
    fun payFlow(
        amount: Int?, gameProductId: String?, currency: String?, productName: String?,
        productDesc: String?, expend: String?, notifyUrl: String?, priceTier: String?,
        goodsPlat: String?, bizMeta: String?, callback: IInvokeCallback
    ) {
        payCallback = callback

        val payBean = PayBean(
            amount,
            gameProductId,
            currency,
            productName,
            productDesc,
            expend,
            notifyUrl ?: "",
            priceTier,
            goodsPlat,
            bizMeta
        )

        MDKTracker.tracePay(0, 15)
        val riskInfo = getRiskControlInfo()
        MDKTracker.tracePay(0, 6)

        payPlatformModule()?.cloudSubChannelCreateOrder(
            ICloudSubChannelModule.CloudSubChannelType.DOUYIN.type,
            douyinLoginResult?.mihoyoOpenId ?: "", riskInfo, payBean, callback,
            { orderInfoRsp ->
                H5LogProxy.recordEvent(
                    mapOf(
                        "module" to "douyin",
                        "function" to "douyinCreateOrder",
                        "code" to 0,
                        "msg" to "$orderInfoRsp"
                    )
                )

                MDKTracker.tracePay(
                    0,
                    7,
                    hashMapOf("orderNum" to (orderInfoRsp?.orderNo ?: ""))
                )

                val cloudGamePayInfo = CloudGamePayInfo()
                cloudGamePayInfo.cpOrderId = orderInfoRsp?.orderNo
                // The order's amount string is parsed as an integer. If it is missing or not an
                // integer, for example "12.5", the host is asked to charge 1.
                cloudGamePayInfo.amountInCent = orderInfoRsp?.amount?.toIntOrNull() ?: 1
                cloudGamePayInfo.productId = orderInfoRsp?.goodsId
                cloudGamePayInfo.productName = productName
                cloudGamePayInfo.sdkParam = orderInfoRsp?.encodeOrder

                douyinCloudPay(cloudGamePayInfo, object : CloudGamePayCallback {
                    override fun onResult(douyinResult: CloudGamePayResult?) {
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "douyin",
                                "function" to "douyinCloudPay",
                                "code" to douyinResult?.sdkCode, "msg" to douyinResult?.sdkMessage
                            )
                        )

                        if (douyinResult != null && douyinResult.sdkCode == 0) {
                            // The loading shown here stays up until checkOrder reaches a final
                            // status or TimeCount.onFinish closes it.
                            PayPlatformHandler.showLoading()
                            startCheckOrder(orderInfoRsp?.orderNo ?: "", payBean)
                        } else {
                            callback.callback(
                                -108, "douyin pay cancel"
                            )

                            MDKTracker.tracePay(0, 10)
                        }
                    }
                })
            },
            createOrderFailureHandler(callback),
            createOrderCancelHandler(callback)
        )
    }

    /**
     * Replaces any running timer with a new 30 s window that ticks every second, then makes the
     * first status check at once. Later checks are spaced by retryCheckOrder.
     */
    internal fun startCheckOrder(orderId: String, payBean: PayBean) {
        checkOrderTimer?.cancel()
        checkOrderTimer = TimeCount(30000, 1000).apply { start() }
        checkOrder(orderId, payBean)
    }

    /**
     * Each retry runs 1 s after the previous answer. If a check takes 0.5 s, about 20 checks fit
     * into the 30 s window before onFinish stops them.
     */
    internal fun retryCheckOrder(orderId: String, payBean: PayBean) {
        checkOrderRunnable = object : Runnable {
            override fun run() {
                checkOrder(orderId, payBean)
            }
        }

        // The runnable is stored before it is posted, so onFinish or gameActivityOnDestroy can
        // remove this pending check.
        checkOrderRunnable?.let {
            mHandler.postDelayed(it, 1000L)
        }
    }

    /**
     * Asks the pay module for the order's status. A null reply or a waiting status is retried.
     * Success reports the payment for attribution and answers payCallback. Any other status
     * answers -107. Both final outcomes cancel the timer and close the loading.
     */
    internal fun checkOrder(orderId: String, payBean: PayBean) {
        payPlatformModule()?.cloudSubChannelCheckOrder(
            orderId,
            { orderInfoRsp ->
                H5LogProxy.recordEvent(
                    mapOf(
                        "module" to "douyin",
                        "function" to "checkOrder",
                        "code" to 0,
                        "msg" to orderInfoRsp?.status
                    )
                )
                if (checkOrderTimer == null) return@cloudSubChannelCheckOrder // the 30 s timer has ended the payment
                if (orderInfoRsp === null) { //没有收到正确返回
                    retryCheckOrder(orderId, payBean)
                } else if (orderInfoRsp.isSuccessful) { //已成功完成支付
                    checkOrderTimer?.cancel()
                    PayPlatformHandler.closeLoading()

                    // Attribution gets the order ID as the transaction ID and the PayBean amount
                    // as text, always tagged with the currency "CNY". A null gameProductId becomes
                    // "".
                    ComboInternal.attributionInternal()?.reportPay(
                        mapOf(
                            "transactionId" to orderId,
                            "currencyAmount" to payBean.amount.toString(),
                            "currencyType" to "CNY",
                            "paymentType" to "payment-cn",
                            "productID" to (payBean.gameProductId ?: "")
                        )
                    )

                    MDKTracker.tracePay(
                        0,
                        9,
                        hashMapOf("orderNum" to orderId)
                    )

                    payCallback?.callbackSuccess(
                        "douyin pay success." + "orderId: $orderId"
                    )
                } else if (orderInfoRsp.isWaitingResult) { //支付处于处理中，稍后重试
                    retryCheckOrder(orderId, payBean)
                } else { //支付失败
                    checkOrderTimer?.cancel()
                    PayPlatformHandler.closeLoading()

                    payCallback?.callback(
                        -107,
                        "douyin pay failed",
                        MDKTools.getString("pay_failed_common_error")
                    )

                    MDKTracker.tracePay(0, 10)
                }
            }, checkOrderFailureHandler(orderId, payBean)
        )
    }

    /**
     * The ?. call skips the payment when the service is null, and in that case the callback is
     * never answered.
     */
    internal fun douyinCloudPay(info: CloudGamePayInfo, callback: CloudGamePayCallback) {
        MDKTracker.tracePay(0, 16)
        GBCommonSDK.getService(ICloudGameService::class.java)?.pay(info, callback)
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the text is Base64-decoded, decrypted
     * with AES/CBC/PKCS7Padding, and the plain bytes are read as UTF-8. Any exception (bad Base64,
     * wrong padding, an unsupported cipher) is logged and gives null.
     */
    internal fun decrypt(body: String?): String? {
        if (body.isNullOrEmpty()) {
            return body
        }

        try {
            val encryptedBytes = Base64Utils.decode(body)
            val keySpec = SecretKeySpec(DOUYIN_CRYPT_KEY.toByteArray(), "AES")
            val iv = IvParameterSpec(DOUYIN_CRYPT_KEY.toByteArray())
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
            return String(cipher.doFinal(encryptedBytes))
        } catch (e: Exception) {
            e.printStackTrace()
            H5LogProxy.recordEvent(
                mapOf("module" to "douyin", "function" to "decrypt", "code" to -1, "msg" to e.message)
            )
        }

        return null
    }

    /**
     * Every order call goes through this lookup. A null module makes the order call that uses it
     * do nothing.
     */
    private fun payPlatformModule(): ICloudSubChannelPayModule? {
        return ModulesManager.loadModule("pay")
            as ICloudSubChannelPayModule?
    }

    /**
     * A failed order creation reports -107 with the shared pay-failed text. No polling starts,
     * because the host pay call is never reached.
     */
    private fun createOrderFailureHandler(callback: IInvokeCallback): (Int?, String?) -> Unit = { code, msg ->
        H5LogProxy.recordEvent(
            mapOf("module" to "douyin", "function" to "douyinCreateOrder", "code" to code, "msg" to msg)
        )
        callback.callback(
            -107,
            "douyin create order failed: $msg",
            MDKTools.getString("pay_failed_common_error")
        )
        MDKTracker.tracePay(0, 10)
    }

    /**
     * A cancelled order creation reports -108 to the caller, the same code used when the host's
     * pay call does not return code 0.
     */
    private fun createOrderCancelHandler(callback: IInvokeCallback): (String?) -> Unit = { msg ->
        H5LogProxy.recordEvent(
            mapOf("module" to "douyin", "function" to "douyinCreateOrder", "code" to -108, "msg" to msg)
        )
        callback.callback(-108, "douyin pay cancel: $msg")
        MDKTracker.tracePay(0, 10)
    }

    // A failed check is asked again; the 30 s TimeCount ends the checking.
    private fun checkOrderFailureHandler(orderId: String, payBean: PayBean): (Int?, String?) -> Unit = { code, msg ->
        H5LogProxy.recordEvent(
            mapOf("module" to "douyin", "function" to "checkOrder", "code" to code, "msg" to msg)
        )
        if (checkOrderTimer != null) retryCheckOrder(orderId, payBean)
    }

    // The host's token signs in at the passport; the sign-in answers loginFlowCallback.
    private fun loginFlowPreLoginCallback(loginFlowCallback: LoginCallback) =
        object : PorteDouYinLoginManager.PreLoginCallback {
            // The pre-loading UI is hidden on every exit of this callback, so it is never left on
            // screen after the token step.
            override fun onSuccess(token: String) {
                UIManager.hidePreLoading()
                val passport = ComboInternal.passportPlatformInternal()
                if (passport == null) {
                    loginFlowCallback.onFailed(-1, "passport unavailable")
                } else {
                    passport.loginByDouYinCloud(token, loginFlowCallback)
                }
            }

            override fun onFailed(code: Int, msg: String?) {
                UIManager.hidePreLoading()
                loginFlowCallback.onFailed(code, msg)
            }

            override fun onCancel() {
                UIManager.hidePreLoading()
                loginFlowCallback.onCancel()
            }
        }

    private fun preLoginGetTokenCallback(callback: PorteDouYinLoginManager.PreLoginCallback) =
        object : CloudGameCallback<String> {
            override fun onSuccess(result: String?) {
                // A null or empty token is treated as a failure with code -1 and never reaches the
                // passport.
                if (result.isNullOrEmpty()) {
                    callback.onFailed(-1, "empty douyin token")
                } else {
                    callback.onSuccess(result)
                }
            }

            override fun onFail(code: Int, msg: String?) {
                H5LogProxy.recordEvent(
                    mapOf(
                        "module" to "douyin", "function" to "loginByGameAccountGPTokenBefore",
                        "code" to code, "msg" to msg
                    )
                )
                callback.onFailed(code, msg)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }

    /**
     * Runs after the retried device-info request in douyinCloudLogin. It only logs whether the
     * retry set initDeviceSuccess.
     */
    private val retryInitDeviceInfoAction: () -> Unit = {
        H5LogProxy.recordEvent(
            mapOf(
                "module" to "douyin", "function" to "initDeviceInfo",
                "msg" to "retry done, success=$initDeviceSuccess"
            )
        )
    }

    /**
     * The 30 s payment window for startCheckOrder. Its ticks only log. When it finishes without
     * being cancelled, the payment is treated as timed out.
     */
    private class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            LogUtils.d("onTick:$millisUntilFinished")
        }

        override fun onFinish() {
            // Clearing the field first makes any check answer that arrives later return early,
            // through the guard in checkOrder and the null test in checkOrderFailureHandler.
            checkOrderTimer = null
            PayPlatformHandler.closeLoading()

            H5LogProxy.recordEvent(
                mapOf(
                    "module" to "douyin", "function" to "pay_time_count",
                    "code" to -1, "msg" to "30s timeout"
                )
            )

            // Timeout is reported as -107 with the check_order_timeout text, the same code as an
            // order that failed.
            payCallback?.callback(
                -107,
                "douyin pay failed",
                MDKTools.getString("check_order_timeout")
            )

            MDKTracker.tracePay(0, 10)

            // A re-check already posted is removed so that it does not query the order after the
            // timeout has been reported.
            checkOrderRunnable?.let {
                mHandler.removeCallbacks(it)
            }
        }
    }

    /**
     * Always called exactly once by each failure path of douyinCloudLogin, and by its success path
     * once the host has answered.
     */
    interface DouYinCloudLoginCallback {
        fun onResult(result: DouYinLoginResult)
    }
}

/*
 * Hands a payment request to one of three flows and reports the outcome through an
 * IThirdPayCallBack: the Alipay PayTask run on a background thread, the WeChat OpenSDK app
 * request, or a WeChat H5 page loaded into a WebView. Input checks fail at once through onFailed
 * with a custom code. The WeChat app flow is split: startWeChatPay stores the callback and
 * returns, and the outcome arrives later through wxCallBack, which fires the stored callback and
 * then clears it. clear() drops the pending WeChat callback and destroys the current H5 WebView.
 */
package com.landaren.sdk.payplatform.cashier.repository

import android.webkit.WebView
import com.alipay.sdk.app.PayTask
import com.landaren.sdk.payplatform.LasionConfig
import com.landaren.sdk.payplatform.cashier.webview.wechat.WXPayWebClient
import com.landaren.sdk.payplatform.cashier.webview.wechat.WebViewManager
import com.landaren.sdk.payplatform.h5log.H5LogTrack
import com.landaren.sdk.payplatform.report.FailType
import com.landaren.sdk.payplatform.utils.ContextUtils
import com.landaren.sdk.payplatform.utils.GsonUtils
import com.landaren.sdk.payplatform.utils.LasionLog
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton, so its state is shared by every caller; only one WeChat callback can be pending,
 * and a second startWeChatPay replaces the first one's callback.
 */
object ThirdSDKRepository {
    private var wxLastPayCallback: IThirdPayCallBack? = null
    /**
     * Held weakly so the singleton does not keep the WebView alive; get() can return null once it
     * is collected, and that null is what reaches onDestroy.
     */
    private var mCurrentWXPayWebView:WeakReference<WebView>? = null

    /**
     * Checks the activity first, then the request string, then runs the blocking payV2 call on a
     * new thread and moves back to the main thread to fire exactly one of onSuccess, onCancel or
     * onFailed.
     */
    fun startAliPay(payRequestInfo: String?, payResultCallback: IThirdPayCallBack) {
        LasionLog.v("startAliPay $payRequestInfo")
        val activity = ContextUtils.getActivity()
        if (activity == null) {
            LasionLog.w("ali pay failed activity null")
            payResultCallback.onFailed(FailType.CUSTOM_DEFINED_TYPE.value,"7500","ali pay failed activity null",null)
            return
        }

        if (payRequestInfo.isNullOrEmpty()) {
            LasionLog.w("ali pay failed payRequestInfo null")
            payResultCallback.onFailed(FailType.CUSTOM_DEFINED_TYPE.value,"7700","ali pay failed payRequestInfo null",null)
            return
        }
        // Logged only after both checks pass, so failed validation leaves no start_third_pay
        // entry.
        H5LogTrack.reportH5Log(mapOf("pay_platform_stage" to "start_third_pay", "stage_param" to payRequestInfo))
        // Any exception on the pay thread ends in onFailed with code 7701 on the main thread, so the
        // caller is not left waiting. The message falls back to an empty string.
        val uncaughtExceptionHandler =
            Thread.UncaughtExceptionHandler { thread, throwable ->
                LasionLog.w("ali pay failed thread:" + thread.id + " throw exception " + throwable.message)
                MainScope().launch(Dispatchers.Main) {
                    payResultCallback.onFailed(
                        FailType.CUSTOM_DEFINED_TYPE.value,
                        "7701",
                        throwable.message?:""
                    )
                }
            }
        Thread {
            // payV2 returns its answer synchronously as a map, which is why this runs off the
            // caller's thread.
            val payResult = PayTask(activity).payV2(payRequestInfo, true)
            LasionLog.v("ali pay result $payResult")
            val memo = payResult["memo"]
            val result = payResult["result"]
            //MainScope returns a CoroutineScope with SupervisorJob & CoroutineScope.plus(context: CoroutineContext): CoroutineScope
            MainScope().launch(Dispatchers.Main) {
                // If the activity is gone by the time the result arrives, the raw result is only
                // logged and no callback fires at all.
                if (activity.isDestroyed || activity.isFinishing) {
                    H5LogTrack.reportH5LogSafely(
                        mapOf(
                            "pay_platform_stage" to "third_callback_after_activity_destroy",
                            "stage_param" to GsonUtils.toString(payResult)
                        )
                    )
                    return@launch
                }
                H5LogTrack.reportH5Log(
                    mapOf(
                        "pay_platform_stage" to "third_pay_result",
                        "stage_param" to GsonUtils.toString(payResult),
                    )
                )
                // A status of "9000" maps to onSuccess and "6001" to onCancel; any other value,
                // such as "4000", goes to onFailed with that string as the code, and a missing key
                // passes a null code.
                when (payResult["resultStatus"]) {
                    "9000" -> payResultCallback.onSuccess(memo, result)
                    "6001" -> payResultCallback.onCancel(memo, result)
                    else -> payResultCallback.onFailed(
                        FailType.THIRD_DEFINED_TYPE.value,
                        payResult["resultStatus"],
                        memo,
                        result
                    )
                }
            }
        }.apply {
            // Installed before start() so an exception thrown from the first line of the thread
            // body still reaches the handler.
            this.uncaughtExceptionHandler = uncaughtExceptionHandler
            start()
        }
    }

    /**
     * Only sends the request; success, cancel and most failures are reported later through
     * wxCallBack.
     */
    fun startWeChatPay(payRequestInfo: String?, payResultCallback: IThirdPayCallBack) {
        LasionLog.d("startWeChatPay $payRequestInfo")
        // Needs only a Context to build the API object, so it does not require an activity as the
        // Alipay path does.
        val context = ContextUtils.getContext()
        if (context == null) {
            LasionLog.w("wx pay failed activity null")
            payResultCallback.onFailed(
                FailType.CUSTOM_DEFINED_TYPE.value,
                "7600",
                "wx pay failed activity null",
                null
            )
            return
        }

        if (payRequestInfo.isNullOrEmpty()) {
            LasionLog.w("wx pay failed payRequestInfo null")
            payResultCallback.onFailed(
                FailType.CUSTOM_DEFINED_TYPE.value,
                "7800",
                "wx pay failed payRequestInfo null",
                null
            )
            return
        }

        // Reuses the configured API object when present, otherwise builds one from the app id;
        // registerApp runs before every send in both branches.
        var wxApi: IWXAPI? = LasionConfig.wxApi
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, LasionConfig.weChatAppId, true)
            wxApi.registerApp(LasionConfig.weChatAppId)
        } else {
            wxApi.registerApp(LasionConfig.weChatAppId)
        }
        // Stored before the JSON parse, so it stays set even when the parse below fails and
        // returns early.
        wxLastPayCallback = payResultCallback

        // Invalid JSON reports the same code, 7800, as an empty request string.
        val jsonPayInfo = try {
            JSONObject(payRequestInfo)
        } catch (e: JSONException) {
            payResultCallback.onFailed(
                FailType.CUSTOM_DEFINED_TYPE.value,
                "7800",
                "wx pay failed  parse json error:$payRequestInfo",
                null
            )
            return
        }

        H5LogTrack.reportH5Log(
            mapOf(
                "pay_platform_stage" to "start_third_pay",
                "stage_param" to payRequestInfo
            )
        )
        val request = PayReq()
        // optString returns an empty string for a missing key, so absent fields are sent as empty
        // strings rather than null; the JSON key "package" fills packageValue.
        request.appId = jsonPayInfo.optString("appId")
        request.partnerId = jsonPayInfo.optString("partnerId")
        request.prepayId = jsonPayInfo.optString("prepayId")
        request.nonceStr = jsonPayInfo.optString("nonceStr")
        request.timeStamp = jsonPayInfo.optString("timeStamp")
        request.packageValue = jsonPayInfo.optString("package")
        request.sign = jsonPayInfo.optString("sign")
        // wxApi is never null at this point; the comparison with true just treats a false return
        // as failure, which is reported as 7801.
        if (wxApi?.sendReq(request) != true) {
            //打点
            H5LogTrack.reportH5Log(
                mapOf(
                    "pay_platform_stage" to "start_wechat_pay_failed",
                    "stage_param" to JSONObject().apply {
                        // Logs the field values that were actually put on the request.
                        put("appId",request.appId)
                        put("partnerId",request.partnerId)
                        put("prepayId",request.prepayId)
                        put("nonceStr",request.nonceStr)
                        put("timeStamp",request.timeStamp)
                        put("package",request.packageValue)
                        put("sign",request.sign)
                    }
                )
            )
            payResultCallback.onFailed(
                FailType.CUSTOM_DEFINED_TYPE.value,
                "7801",
                "wx pay failed not send pay request success",
                null
            )
            return
        }
    }

    /**
     * Validates the URL first and the activity second, then loads the page with a WXPayWebClient
     * that receives the callback; this method itself never reports success or cancel.
     */
    fun startWeChatPayWithWeb(webLoadUrl: String, payCallback: IThirdPayCallBack) {
        LasionLog.d("startWeChatPayWithWeb $webLoadUrl")

        if(webLoadUrl.isEmpty()){
            payCallback.onFailed(
                FailType.CUSTOM_DEFINED_TYPE.value,
                "7800",
                "wx h5 pay failed webLoadUrl empty"
            )
            return
        }

        val activity = ContextUtils.getActivity()
        if(activity==null){
            payCallback.onFailed(
                FailType.CUSTOM_DEFINED_TYPE.value,
                "7900",
                "wx h5 pay failed activity null"
            )
            return
        }
        // WebView creation and loading have to happen on the UI thread, so the work is posted
        // there.
        activity.runOnUiThread{
            // Destroys any previous pay WebView before creating a new one, so at most one H5 pay
            // page is held.
            WebViewManager.getInstance().onDestroy(mCurrentWXPayWebView?.get())
            val webView = WebViewManager.getInstance().getWebView(activity)
            mCurrentWXPayWebView = WeakReference(webView)
            webView?.webViewClient = WXPayWebClient(activity, webView, payCallback)
            val headers: MutableMap<String, String> = HashMap()
            // The Referer header is sent only with this initial load of the page.
            headers["Referer"] = WebViewManager.WEIXIN_REFERER
            webView?.loadUrl(webLoadUrl, headers)
        }
    }

    /**
     * Fires the pending WeChat callback at most once and then clears it.
     */
    fun wxCallBack(resp: BaseResp?) {
        // Built before any check so both the early-return log and the result log carry the same
        // data; every field is null when resp is null.
        val extraInfo = mapOf(
            "errCode" to resp?.errCode,
            "errStr" to resp?.errStr,
            "transaction" to resp?.transaction,
            "openId" to resp?.openId,
            "type" to resp?.type,
            "wxCallBackIsNull" to (wxLastPayCallback == null),
            "wxRespIsNull" to (resp == null)
        )

        val activity = ContextUtils.getActivity()
        // With no pending callback or no live activity, it only logs and returns, and
        // wxLastPayCallback is left as it was.
        if(wxLastPayCallback==null||activity == null || activity.isFinishing || activity.isDestroyed){
            H5LogTrack.reportH5LogSafely(
                mapOf(
                    "pay_platform_stage" to "third_callback_after_activity_destroy",
                    "stage_param" to GsonUtils.toString(
                        extraInfo
                    )
                )
            )
            LasionLog.w("wx pay activity onResp,wxCallBack null")
            return
        }

        H5LogTrack.reportH5Log(
            mapOf(
                "pay_platform_stage" to "third_pay_result",
                "stage_param" to GsonUtils.toString(
                    extraInfo
                ),
            )
        )

        // Only responses of type 5 are mapped to a callback; a null resp or any other type logs a
        // warning, yet still clears the pending callback below.
        if (resp != null && resp.type == 5) {
            LasionLog.v("wx pay activity onResp,errCode=" + resp.errCode + "|msg=" + resp.errStr)
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // With ERR_OK and a null errStr the memo reads "wx pay success,wx code=…|wx
                    // message=null", because string concatenation prints null as text.
                    wxLastPayCallback?.onSuccess(
                        "wx pay success,wx code=" + resp.errCode + "|wx message=" + resp.errStr,
                        null
                    )
                }

                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    wxLastPayCallback?.onCancel(
                        "wx pay cancel,wx code=" + resp.errCode + "|wx message=" + resp.errStr,
                        null
                    )
                }

                else -> {
                    // The numeric errCode is passed as text, so -1 becomes "-1".
                    wxLastPayCallback?.onFailed(
                        FailType.THIRD_DEFINED_TYPE.value,
                        resp.errCode.toString(),
                        resp.errStr,
                        null
                    )
                    // 支付失败后重新注册
                    LasionConfig.wxApi?.registerApp(LasionConfig.weChatAppId)
                }
            }
        } else {
            LasionLog.w("wx pay activity onResp not pay callback")
        }
        // Cleared after handling so a late or repeated response finds no callback and takes the
        // early-return branch.
        wxLastPayCallback = null

    }

    /**
     * Drops the pending WeChat callback and destroys the current H5 WebView, if it is still
     * reachable.
     */
    fun clear() {
        wxLastPayCallback = null
        WebViewManager.getInstance().onDestroy(mCurrentWXPayWebView?.get())
    }

}

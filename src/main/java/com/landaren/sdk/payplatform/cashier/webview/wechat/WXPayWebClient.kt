package com.landaren.sdk.payplatform.cashier.webview.wechat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landaren.sdk.payplatform.cashier.repository.IThirdPayCallBack
import com.landaren.sdk.payplatform.h5log.H5LogTrack
import com.landaren.sdk.payplatform.kibana.KibanaStageConst
import com.landaren.sdk.payplatform.report.FailType
import com.landaren.sdk.payplatform.utils.LasionLog

/**
 * Client of the hidden WebView of a WeChat H5 payment: the pay page's weixin:// link goes to
 * WeChat by an intent, other links load with the Referer that WeChat checks. A missing WeChat
 * or a failed page load fails the payment.
 */
class WXPayWebClient(
    private val activity: Activity,
    private val webView: WebView?,
    private val payCallback: IThirdPayCallBack
) : WebViewClient() {

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LasionLog.v("wx h5 shouldOverrideUrlLoading $url")
        // Returning false lets the WebView handle a null or empty URL itself.
        if (url.isNullOrEmpty()) return false
        if (url.startsWith(WECHAT_SCHEME)) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                record(KibanaStageConst.STAGE_START_THIRD_PAY_H5_WECHAT, url)
            } catch (e: ActivityNotFoundException) {
                LasionLog.w("wx h5 pay failed wechat not installed ${e.message}")
                record(KibanaStageConst.STAGE_START_THIRD_PAY_H5_WECHAT_INTENT_ERROR, url)
                payCallback.onFailed(
                    FailType.CUSTOM_DEFINED_TYPE.value,
                    "7901",
                    "wx h5 pay failed wechat not installed"
                )
            }
            return true
        }
        (view ?: webView)?.loadUrl(url, mapOf("Referer" to WebViewManager.WEIXIN_REFERER))
        return true
    }

    /**
     * Called for main-frame errors only (the newer overload hands those on to this one).
     */
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        LasionLog.w("wx h5 pay load error $errorCode | $description | $failingUrl")
        record(
            KibanaStageConst.STAGE_START_THIRD_PAY_H5_WECHAT_LOAD_ERROR,
            "$errorCode|$description|$failingUrl"
        )
        // Every main-frame load error fails the payment with code 7902, and the error code and
        // description go into the message.
        payCallback.onFailed(
            FailType.CUSTOM_DEFINED_TYPE.value,
            "7902",
            "wx h5 pay failed load error $errorCode $description"
        )
    }

    private fun record(stage: String, param: String) {
        H5LogTrack.reportH5Log(
            mapOf(
                KibanaStageConst.KIBANA_STAGE_NAME to stage,
                KibanaStageConst.STAGE_PARAM to param
            )
        )
    }

    private companion object {
        const val WECHAT_SCHEME = "weixin://"
    }
}

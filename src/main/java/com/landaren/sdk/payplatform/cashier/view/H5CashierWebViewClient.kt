/*
 * Logs navigation, page lifecycle and load errors of the H5 cashier WebView, and every callback
 * then hands off to the default WebViewClient behaviour, so loading works as it would without this
 * client. Both overloads of shouldOverrideUrlLoading and onReceivedError are overridden because
 * older and newer platform versions call different variants.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landaren.sdk.payplatform.utils.LasionLog

internal class H5CashierWebViewClient internal constructor() : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LasionLog.v("shouldOverrideUrlLoading url |$url")
        // The default implementation returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        LasionLog.v("shouldOverrideUrlLoading request |$request")
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        LasionLog.v("onPageStarted |$url")
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        LasionLog.v("onPageFinished $url")
        super.onPageFinished(view, url)
    }

    /**
     * This is the legacy error callback, which receives the raw error code and the failing URL as
     * plain values.
     */
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        LasionLog.w("onReceivedError $errorCode | $description | $failingUrl")
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // Each field is read through a safe call, so a null request or error logs "null" instead
        // of throwing.
        LasionLog.w("onReceivedError ${request?.url} | ${request?.requestHeaders} | ${request?.method} | ${request?.isForMainFrame} | ${error?.errorCode} | ${error?.description}")
        super.onReceivedError(view, request, error)
    }
}

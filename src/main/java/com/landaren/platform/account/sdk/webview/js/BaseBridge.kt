/*
 * The contract each page-callable native handler implements; webView, data and callbackName may
 * all be null.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView

import org.json.JSONObject

/**
 * A call from the page: [data] is its argument, [callbackName] the script function that gets the answer.
 */
interface BaseBridge {
    fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?)
}

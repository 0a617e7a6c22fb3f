/*
 * One page event: type, result code and raw data string.
 */
package com.landaren.platform.account.sdk.webview.js

data class WebEventData(val type: String?, val retCode: Int, val data: String?)

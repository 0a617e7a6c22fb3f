/*
 * One page notification as plain values; datas holds the raw payload string.
 */
package com.landaren.platform.account.sdk.webview.js

data class WebNotifyData(
    val type: String?,
    val retCode: Int,
    val message: String?,
    val scene: String?,
    val actionType: String?,
    val actionTicket: String?,
    val datas: String?,
)

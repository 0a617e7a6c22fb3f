/*
 * Listener that receives each page event as one WebEventData.
 */
package com.landaren.platform.account.sdk.webview.js

interface IEventCallback {
    fun onEvent(data: WebEventData)
}

/*
 * Handles event messages posted from H5 pages. It reads type, retcode and data from the JSON. When
 * a successful realName event arrives, it parses the data into a real-name record and refreshes
 * and saves the current account, but only if the mids match. It then posts a WebEventData to the
 * listener last set through setOnEventListener on the main thread and reports the event to the H5
 * log.
 */
package com.landaren.platform.account.sdk.webview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.login.realname.RealNameEntity
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.utilities.JsonHelper

import org.json.JSONObject

/**
 * 事件回调的Bridge
 */
internal class EventCallbackBridge : BaseCallbackBridge() {

    //事件监听
    private var eventListener: IEventCallback? = null

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        // optString returns an empty string for a missing key, so these values are null only when
        // data itself is null.
        val type = data?.optString("type")
        val retCode = data?.optString("retcode")
        val datas = data?.optString("data")

        // The checks compare nullable strings, so a null data object skips the account refresh.
        if (retCode == "0" && type == "realName") {
            // 如果回调的事件是实名认证，手动再更新下当前的实名信息
            val realNameEntity =
                JsonHelper.fromJSON(datas, RealNameEntity::class.java)
            if (realNameEntity != null) {
                PorteAccountManager.getCurrentAccount()?.let { currentAccount ->
                    if (currentAccount.mid == realNameEntity.userInfoEntity?.mid) {
                        currentAccount.update(
                            needRealPerson = realNameEntity.needRealPerson,
                            tokenEntity = realNameEntity.tokenEntity,
                            userInfoEntity = realNameEntity.userInfoEntity
                        )
                        PorteAccountManager.saveAccount(currentAccount)
                    }
                }
            }
        }

        // A missing, empty or non-numeric retcode becomes -1; for example "abc" gives -1 and "0"
        // gives 0.
        val event = WebEventData(
            type = type,
            retCode = retCode?.let { c -> if (c.isEmpty()) -1 else c.toIntOrNull() ?: -1 } ?: -1,
            data = datas
        )
        // The field is read when the posted block runs, so a listener replaced in between receives
        // the event.
        Handler(Looper.getMainLooper()).post {
            eventListener?.onEvent(event)
        }

        PorteH5logUtils.report(
                scene = "webview",
                type = "js_call_event_callback",
                params = mapOf(
                        "data" to event.toString()
                )
        )
    }

    /**
     * 设置事件回调监听器
     */
    fun setOnEventListener(listener: IEventCallback?) {
        eventListener = listener
    }
}

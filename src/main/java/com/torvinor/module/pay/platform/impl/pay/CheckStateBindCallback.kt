/*
 * Continues a payment after a guest account binding attempt. A successful bind is checked as a
 * full login with the returned aid and token, and only when that check passes is the user data
 * stored and the action run. A failed check or a failed bind sends -107 to the optional callback
 * with a localized message and clears the executor's preloaded web content. m__m can take over the
 * bind callbacks, and loginVerifyDirector can take over the verify callbacks, by method index.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.platform.PlatformApiServer
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class CheckStateBindCallback(
    private val executor: AbstractPayExecutor,
    private val action: () -> Unit,
    private val callback: IInvokeCallback?
) : BindCallback {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        
        @JvmStatic
        var loginVerifyDirector: RuntimeDirector? = null
    }

    override fun onSuccess(guestId: String?, aid: String?, token: String?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, guestId, aid, token)
            return
        }
        // guestId is not used here: aid becomes the uid and guest is sent as false, so the bound
        // account is verified as a normal login.
        ComboLoginManager.loginVerify(JSONObject().apply {
            put("uid", aid)
            put("token", token)
            put("guest", false)
        }, object : ComboLoginManager.IComboLoginVerifyCallback {
            override fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity) {
                val verifyDirector = loginVerifyDirector
                if (verifyDirector != null && verifyDirector.isRedirect(0)) {
                    verifyDirector.invocationDispatch(0, this, entity)
                    return
                }
                // The verified user data is stored first, so it is in place before the action
                // continues the payment.
                PayPlatformHandler.setUpdateUserData(entity.toMap())
                action()
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                val verifyDirector = loginVerifyDirector
                if (verifyDirector != null && verifyDirector.isRedirect(1)) {
                    verifyDirector.invocationDispatch(1, this, errorCode, errorMsg)
                    return
                }
                // Both failure paths use -107 but carry different messages: a failed account
                // switch here, and a cancelled bind in onFailed below.
                callback?.callback(
                    -107,
                    "mdk pay failed cause: 游戏切换账号失败.",
                    MDKTools.getString("pay_failed_binding_failed")
                )
                executor.clearPreloadWeb()
            }
        })
    }

    /**
     * msg is ignored; the callback always gets the fixed cancellation text.
     */
    override fun onFailed(msg: String?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, msg)
            return
        }
        callback?.callback(
            -107,
            "mdk pay failed cause: 游客账号取消绑定.",
            MDKTools.getString("pay_failed_binding_cancelled")
        )
        executor.clearPreloadWeb()
    }
}

// Stand-in for the combo sign-in server's login verification: a uid with a token is taken as the
// signed-in account; an empty one fails.
package com.landaren.combo.account

import com.landaRen.sdk.platform.module.passport.Account
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.torvinor.module.platform.PlatformApiServer
import org.json.JSONObject

object ComboLoginManager {
    interface IComboLoginVerifyCallback {
        fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity)
        fun onFailed(errorCode: Int, errorMsg: String)
    }

    fun loginVerify(json: JSONObject, callback: IComboLoginVerifyCallback) {
        val uid = json.optString("uid")
        val token = json.optString("token")
        val guest = json.optBoolean("guest")
        if (uid.isEmpty() || token.isEmpty()) {
            callback.onFailed(-1, "uid or token is empty")
            return
        }
        val realName = MDKAccountManager.getCurrentAccount()?.isRealName ?: false
        MDKAccountManager.setCurrentAccount(Account(uid, token, guest, realName))
        callback.onSuccess(PlatformApiServer.LoginVerifyEntity(uid, token, guest))
    }
}

// Stand-in for the passport sign-in service: signs in with the DouYin cloud host's token (the account goes to
// both account stores) and hands out the game code of a DouYin cloud login.
package com.landaren.platform.account.sdk.passport

import android.os.Handler
import android.os.Looper
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.module.passport.Account
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.interf.IPassportPlatformInternal
import com.landaren.platform.account.sdk.PorteAccount
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.login.realname.TokenEntity
import com.landaren.platform.account.sdk.login.douyin.PorteDouYinLoginManager
import java.math.BigInteger
import java.security.MessageDigest
import org.json.JSONObject

object PassportPlatform : IPassportPlatformInternal {
    private val knownUids = mutableSetOf<String>()

    // A host token is "gp.<douyin open id>.<nonce>"; one DouYin account always maps to one uid.
    override fun loginByDouYinCloud(token: String, callback: LoginCallback) = post {
        val parts = token.split(".")
        if (parts.size != 3 || parts[0] != "gp" || parts[1].isEmpty()) {
            callback.onFailed(-1, "invalid douyin token")
        } else {
            val uid = BigInteger(1, digest(parts[1])).mod(BigInteger.valueOf(1_000_000_000L)).toString()
            val account = Account(uid, BigInteger(1, digest(token)).toString(16), false, true)
            MDKAccountManager.setCurrentAccount(account)
            PorteAccountManager.saveAccount(PorteAccount(uid, tokenEntity = TokenEntity(token = account.token)))
            callback.onSuccess(uid, account.token, false, knownUids.add(uid), true)
        }
    }

    override fun getGameCodeByDouYinCloud(
        riskInfo: String,
        showLoading: Boolean,
        callback: PorteDouYinLoginManager.GetGameCodeCallback
    ) = post {
        val account = MDKAccountManager.getCurrentAccount()
        val douyinOpenId = runCatching { JSONObject(riskInfo).optString("open_id") }.getOrDefault("")
        when {
            account == null -> callback.onFailed(-1, "not signed in")
            douyinOpenId.isEmpty() -> callback.onFailed(-2, "risk info without a douyin open id")
            else -> callback.onSuccess(
                BigInteger(1, digest(riskInfo + account.uid)).toString(16), account.uid, douyinOpenId
            )
        }
    }

    private fun digest(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

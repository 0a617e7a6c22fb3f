// Stand-in for the DouYin cloud host's cloud-game service: the cloud device's ids, risk info, the DouYin
// sign-in, pay (unpaid unless a test's own call says paid) and exit.
package com.bytedance.ttgame.tob.optional.cloudgame.impl

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object CloudGameServiceImpl : ICloudGameService {
    /** Key and iv the game registered with the host for its device ids. */
    private const val DEVICE_ID_KEY = "YOUR_16_BYTE_KEY"

    /** Setting of the cloud device: its ids by name (oaid, idfa, androidId, caid). */
    var deviceIds: Map<String, String> = emptyMap()

    /** Setting of the host: the DouYin account signed in on it, null when none is. */
    var douyinUser: String? = null

    /** Setting of the host: the player closes its sign-in prompt. */
    var signInCancelled = false

    private var nextPayPaid = false
    var lastPay: CloudGamePayInfo? = null
        private set
    var exitCalls = 0
        private set

    /** A test's own call: the next pay is paid. */
    fun answerPay(paid: Boolean) {
        nextPayPaid = paid
    }

    fun openIdOf(user: String) = "dy" + sha256(user).take(16)

    override val riskControlInfo: String?
        get() = if (!GBCommonSDK.runningCloud) "" else JSONObject()
            .put("open_id", douyinUser?.let(::openIdOf))
            .put("android_id", deviceIds["androidId"])
            .toString()

    override fun getEncryptDeviceInfo(callback: CloudGameCallback<String>) = post {
        if (!GBCommonSDK.runningCloud) {
            callback.onFail(-1, "not running in the cloud")
        } else {
            callback.onSuccess(JSONObject(deviceIds.mapValues { encrypt(it.value) }).toString())
        }
    }

    // The token carries the DouYin open id and a per-sign-in nonce.
    override fun loginByGameAccountGPTokenBefore(callback: CloudGameCallback<String>) = post {
        val user = douyinUser
        when {
            signInCancelled -> callback.onCancel()
            user == null -> callback.onFail(-1, "no douyin account signed in")
            else -> callback.onSuccess("gp." + openIdOf(user) + "." + sha256(user + System.nanoTime()).take(8))
        }
    }

    override fun loginByGameAccountGPTokenAfter(info: CloudGameLoginInfo, callback: CloudGameLoginCallback) = post {
        val user = douyinUser
        if (user == null || info.douyinOpenId != openIdOf(user) || info.gameCode.isEmpty()) {
            callback.onResult(-2, "game account does not match the douyin account", null)
        } else {
            callback.onResult(0, "ok", CloudGameLoginData(info.douyinOpenId, false, 18, true, false))
        }
    }

    override fun pay(info: CloudGamePayInfo, callback: CloudGamePayCallback) {
        lastPay = info
        val paid = nextPayPaid && !info.cpOrderId.isNullOrEmpty() && info.amountInCent > 0
        nextPayPaid = false
        post { callback.onResult(if (paid) CloudGamePayResult(0, "paid") else CloudGamePayResult(-1, "not paid")) }
    }

    override fun exitCloud() {
        exitCalls++
    }

    // PKCS5 padding on 16-byte AES blocks is the PKCS7 padding the game decrypts with.
    private fun encrypt(plain: String): String {
        val key = DEVICE_ID_KEY.toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

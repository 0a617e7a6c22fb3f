// Stand-in for the DouYin cloud host SDK's cloud-game data: login answer, pay request and pay result.
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean

class CloudGameLoginData(
    val userId: String?,
    val isNewUser: Boolean,
    val ageType: Int,
    val isVerified: Boolean,
    val needAntiAddiction: Boolean
)

class CloudGamePayInfo {
    var cpOrderId: String? = null
    var amountInCent: Int = 0
    var productId: String? = null
    var productName: String? = null
    var sdkParam: String? = null
}

class CloudGamePayResult(val sdkCode: Int, val sdkMessage: String?)

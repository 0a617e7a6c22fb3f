// Stand-in for the DouYin cloud host SDK's cloud-game service.
package com.bytedance.ttgame.tob.optional.cloudgame.api.service

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback

interface ICloudGameService {
    val riskControlInfo: String?

    fun getEncryptDeviceInfo(callback: CloudGameCallback<String>)

    fun loginByGameAccountGPTokenBefore(callback: CloudGameCallback<String>)

    fun loginByGameAccountGPTokenAfter(info: CloudGameLoginInfo, callback: CloudGameLoginCallback)

    fun pay(info: CloudGamePayInfo, callback: CloudGamePayCallback)

    fun exitCloud()
}

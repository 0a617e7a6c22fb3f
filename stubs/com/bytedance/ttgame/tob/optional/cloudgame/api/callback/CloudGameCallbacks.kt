// Stand-in for the DouYin cloud host SDK's cloud-game callbacks and the login request.
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult

interface CloudGameCallback<T> {
    fun onSuccess(result: T?)

    fun onFail(code: Int, msg: String?)

    /** The player closed the host's prompt. */
    fun onCancel() {}
}

interface CloudGameLoginCallback {
    fun onResult(code: Int, msg: String?, data: CloudGameLoginData?)
}

interface CloudGamePayCallback {
    fun onResult(douyinResult: CloudGamePayResult?)
}

class CloudGameLoginInfo(val douyinOpenId: String, val gameCode: String)

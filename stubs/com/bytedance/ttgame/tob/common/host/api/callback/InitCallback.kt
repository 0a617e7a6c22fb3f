// Stand-in for the DouYin cloud host SDK's init callback.
package com.bytedance.ttgame.tob.common.host.api.callback

interface InitCallback {
    fun onInitSuccess()

    fun onInitFail(code: Int, msg: String?)
}

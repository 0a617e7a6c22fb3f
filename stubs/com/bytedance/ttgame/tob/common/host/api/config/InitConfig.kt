// Stand-in for the DouYin cloud host SDK's init settings.
package com.bytedance.ttgame.tob.common.host.api.config

class InitConfig private constructor(val packageChannel: String?) {
    class Builder {
        private var packageChannel: String? = null

        fun packageChannel(channel: String) = apply { packageChannel = channel }

        fun build() = InitConfig(packageChannel)
    }
}

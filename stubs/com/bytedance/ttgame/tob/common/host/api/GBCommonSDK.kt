// Stand-in for the DouYin cloud host SDK's entry: whether the game runs in the cloud, init and the services.
package com.bytedance.ttgame.tob.common.host.api

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig
import com.bytedance.ttgame.tob.optional.cloudgame.impl.CloudGameServiceImpl

object GBCommonSDK {
    /** Setting of the device: true when the game runs inside the DouYin cloud host. */
    var runningCloud = false

    /** Setting of the host: the error (code to message) it answers init with; null when init works. */
    var initError: Pair<Int, String>? = null

    var application: Application? = null
        private set
    var gameActivity: Activity? = null
        private set

    fun onCreate(context: Application) {
        application = context
    }

    fun setGameActivity(activity: Activity) {
        gameActivity = activity
    }

    fun isRunningCloud() = runningCloud

    fun init(activity: Activity, callback: InitCallback, config: InitConfig) {
        val error = initError ?: when {
            application == null -> -1 to "onCreate was not called"
            config.packageChannel.isNullOrEmpty() -> -2 to "no package channel"
            else -> null
        }
        Handler(Looper.getMainLooper()).post {
            if (error == null) callback.onInitSuccess() else callback.onInitFail(error.first, error.second)
        }
    }

    fun <T> getService(clazz: Class<T>): T = clazz.cast(CloudGameServiceImpl)
}

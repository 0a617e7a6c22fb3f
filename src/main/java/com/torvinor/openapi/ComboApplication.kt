/*
 * The SDK's Application. On create it keeps itself for getContext, resets and starts activity
 * tracking, and hands itself to the cloud sub-channel. getCurrentActivity reads the tracked list,
 * so it returns null before any activity is created and after all are destroyed.
 */
package com.torvinor.openapi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.landaren.combo.AlertActivity
import com.landaren.combo.account.subchannel.DouYinCloudSubChannel
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager

/** The SDK's start: the host creates it from the manifest. */
class ComboApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        activities.clear()
        registerActivityLifecycleCallbacks(ActivityTracker)
        DouYinCloudSubChannel.onApplicationCreate(this)
    }

    /**
     * The current activity is the last one created or resumed; when it is destroyed, the one before
     * it (if still alive) is current again. Observers hear of every activity but the SDK's own alert.
     */
    private object ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Remove-then-add moves the activity to the end, so it is listed once and becomes
            // current; for example, [A, B] with A resumed becomes [B, A].
            activities.remove(activity)
            activities.add(activity)
            // The alert activity is still listed, so getCurrentActivity can return it; only the
            // notification skips it.
            if (activity !is AlertActivity) LifecycleManager.notifyActivityStatus(ActivityStatus.ON_CREATE)
        }

        override fun onActivityResumed(activity: Activity) {
            activities.remove(activity)
            activities.add(activity)
        }

        /**
         * Removing the destroyed one makes the previous entry current: [A, B] without B leaves A.
         */
        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
            if (activity !is AlertActivity) LifecycleManager.notifyActivityStatus(ActivityStatus.ON_DESTROY)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        private var instance: ComboApplication? = null

        /** Live activities, the current one last. */
        private val activities = mutableListOf<Activity>()

        @JvmStatic
        fun getContext(): Context = instance!!

        @JvmStatic
        fun getCurrentActivity(): Activity? = activities.lastOrNull()
    }
}

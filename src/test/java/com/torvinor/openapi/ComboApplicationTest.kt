/*
 * Checks that ComboApplication and GBCommonSDK both hold the Robolectric application. It then
 * walks activities through their lifecycle and checks three things: which one is current, that the
 * SDK's AlertActivity never replaces the game activity, and which events reach a LifecycleManager
 * observer.
 */
package com.torvinor.openapi

import android.app.Activity
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.landaren.combo.AlertActivity
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComboApplicationTest {

    @Test
    fun startTracksTheActivityAndReachesTheCloudSubChannel() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, ComboApplication.getContext())
        assertSame(app, GBCommonSDK.application)
        val statuses = mutableListOf<Any?>()
        // Only the second argument of each event is kept, so the final list compares statuses
        // alone.
        LifecycleManager.registerActivityObserver { _, arg -> statuses.add(arg) }

        val game = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(game.get(), ComboApplication.getCurrentActivity())
        assertSame(game.get(), GBCommonSDK.gameActivity)

        // The SDK's own alert coming and going reaches no observer; the host keeps the game's activity.
        Robolectric.buildActivity(AlertActivity::class.java).setup().pause().stop().destroy()
        assertSame(game.get(), GBCommonSDK.gameActivity)

        // A second activity on top is current until it is destroyed, then the game's is again.
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(second.get(), ComboApplication.getCurrentActivity())
        second.pause().stop().destroy()
        assertSame(game.get(), ComboApplication.getCurrentActivity())

        game.pause().stop().destroy()
        assertNull(ComboApplication.getCurrentActivity())
        val (create, destroy) = ActivityStatus.ON_CREATE to ActivityStatus.ON_DESTROY
        // Only the creates and destroys of the two plain activities arrive. Their pause and stop
        // events, and all of the alert's, do not.
        assertEquals(listOf(create, create, destroy, destroy), statuses)
    }
}

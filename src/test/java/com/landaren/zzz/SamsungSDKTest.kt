/*
 * Drives SamsungSDK's static entry points with a UnityPlayerActivity running, and reads what
 * GameServiceHelper collected in its taken and tgpaSent lists, cleared before each test.
 * InitWithThreadIDs binds on the main looper, so its outcome is known only after idling.
 * UpdateGameInfo values are sent only after a successful init. A positive third argument to
 * InitWithThreadIDs makes tgpa calls repeat each tick.
 */
package com.landaren.zzz

import android.os.Looper
import com.samsung.android.game.gamelib.GameServiceHelper
import com.unity3d.player.UnityPlayerActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SamsungSDKTest {
    @Before
    fun clear() {
        GameServiceHelper.taken.clear()
        GameServiceHelper.tgpaSent.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun initBindsBothThreadsAndSendsGameInfoOnlyAfterASuccessfulInit() {
        // the service answers after the activity is gone: init fails, nothing is sent
        val gone = Robolectric.buildActivity(UnityPlayerActivity::class.java).create()
        SamsungSDK.InitWithThreadIDs(1, 2, 0)
        gone.destroy()
        idle()
        SamsungSDK.UpdateGameInfo(3, 30, 60, 1)
        assertEquals(emptyList<String>(), GameServiceHelper.taken)

        Robolectric.buildActivity(UnityPlayerActivity::class.java).create()
        SamsungSDK.InitWithThreadIDs(11, 22, 0)
        SamsungSDK.UpdateGameInfo(9, 9, 9, 9) // still binding
        idle()
        SamsungSDK.UpdateGameInfo(3, 30, 60, 1)
        // Runs one second of main-looper time, so delayed sends also run before the list is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // The two thread ids come first; the values 9 passed while binding never appear.
        assertEquals(
            listOf("""{"51":11}""", """{"51":22}""", """{"4":7,"5":60,"7":60,"83":5}""", """{"4":3,"5":30,"7":60,"83":1}"""),
            GameServiceHelper.taken,
        )
        // A tick of 0 makes no tgpa calls.
        assertEquals(emptyList<String>(), GameServiceHelper.tgpaSent)
    }

    @Test
    fun positiveTickCallsTgpaEveryTick() {
        Robolectric.buildActivity(UnityPlayerActivity::class.java).create()
        SamsungSDK.InitWithThreadIDs(11, 22, 50)
        idle()
        // With a 50 ms tick, 120 ms of looper time covers two ticks, at 50 and 100 ms.
        ShadowLooper.idleMainLooper(120, TimeUnit.MILLISECONDS)
        assertEquals(2, GameServiceHelper.tgpaSent.size)
    }
}

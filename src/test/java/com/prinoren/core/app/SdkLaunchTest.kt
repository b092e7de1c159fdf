/*
 * Follows a launch from end to end: another activity is redirected to SdkLaunchActivity with its
 * extras, the launch screen shows a SplashView and starts nothing, and once the splash time passes
 * it removes the view, starts the game activity by action and package with the same extras, and
 * finishes. The main looper is advanced by 11 seconds of clock time rather than waited on in real
 * time.
 */
package com.prinoren.core.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.nirvana.android.GameActivity
import com.prinoren.core.widget.SplashView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A plain activity standing for a launch that did not go through the launch screen.
 */
class OtherActivity : Activity()

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class SdkLaunchTest {
    @Test
    fun launchGoesThroughSplashToGame() {
        // An activity started before the launch screen is sent to it, with its extras.
        val other = Robolectric.buildActivity(OtherActivity::class.java, Intent().putExtra("from", "push")).create().get()
        val redirect = shadowOf(other).nextStartedActivity
        assertEquals(SdkLaunchActivity::class.java.name, redirect.component!!.className)

        val launch = Robolectric.buildActivity(SdkLaunchActivity::class.java, redirect).setup().get()
        val decor = launch.window.decorView as ViewGroup
        // Looks only at direct children of the decor view.
        fun splashShown() = (0 until decor.childCount).any { decor.getChildAt(it) is SplashView }
        assertTrue(splashShown())
        assertNull(shadowOf(launch).nextStartedActivity)
        // Eleven seconds of looper time is enough for the splash to end and the game to be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertFalse(splashShown())
        val game = shadowOf(launch).nextStartedActivity
        assertEquals("com.prinoren.action.main", game.action)
        assertEquals(launch.packageName, game.`package`)
        assertEquals("push", game.getStringExtra("from"))
        // The intent is implicit; resolving it shows the manifest maps the action to GameActivity.
        assertEquals(GameActivity::class.java.name, launch.packageManager.resolveActivity(game, 0)!!.activityInfo.name)
        assertTrue(launch.isFinishing)
    }
}

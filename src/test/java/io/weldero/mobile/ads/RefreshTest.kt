/*
 * Tests when a shown unit loads again after its refresh time, using Robolectric's paused main
 * looper so time advances only when the test advances it. Refresh is expected only on hosts whose
 * state allows it, and never for -1.
 */
package io.weldero.mobile.ads

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RefreshTest {
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            // The AppCompat theme is set before super.onCreate because AppCompatActivity requires
            // a Theme.AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /** Shows a unit with [refresh] in [activity]'s content, then lets [wait] ms pass. */
    private fun loadsAfter(activity: Activity, refresh: Long, wait: Long): List<String> {
        initSdk()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val calls = Calls()
        unit(markup(TITLE), "refresh-$refresh-${activity.javaClass.simpleName}", refresh = refresh)
            .loadAd(true, request(activity, calls, container))
        // Advances the main looper's clock by wait ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
        return calls.events
    }

    @Test
    fun startedAppCompatHostPreparesANewAdAfterRefreshTimeout() {
        // setup().pause() leaves the activity paused but still started. With a 1000 ms refresh,
        // nothing reloads by 999 ms, and one new onLoaded follows at exactly 1000 ms.
        val host = Robolectric.buildActivity(Host::class.java).setup().pause()
        assertEquals(listOf("onLoaded", "onAdShowed"), loadsAfter(host.get(), 1_000, 999))
        val again = Robolectric.buildActivity(Host::class.java).setup().pause()
        assertEquals(listOf("onLoaded", "onAdShowed", "onLoaded"), loadsAfter(again.get(), 1_000, 1_000))
    }

    @Test
    fun otherHostsRefreshWithoutLifecycleAndMinusOneNeverRefreshes() {
        val plain = Robolectric.buildActivity(Activity::class.java).setup()
        // A plain Activity has no AppCompat lifecycle, yet it is expected to reload after 1000 ms.
        assertEquals(listOf("onLoaded", "onAdShowed", "onLoaded"), loadsAfter(plain.get(), 1_000, 1_000))
        val never = Robolectric.buildActivity(Activity::class.java).setup()
        // A refresh of -1 must give no reload even after 60 seconds.
        assertEquals(listOf("onLoaded", "onAdShowed"), loadsAfter(never.get(), -1, 60_000))
    }
}

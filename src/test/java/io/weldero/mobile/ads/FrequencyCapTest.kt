/*
 * Checks frequency caps, request limits and time windows against real SDK preferences under
 * Robolectric. Each test uses its own source or unit name, so records left in the process-wide
 * stores by other tests don't interfere.
 */
package io.weldero.mobile.ads

import ads.FrequencyRecord
import android.content.Context
import app.nativead.NativeAdController
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.FrequencyCapStore
import utils.RequestLimit
import utils.RequestLimitStore
import utils.sdkPreferences
import utils.TimeWindowChecker
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FrequencyCapTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        // The stores read the SDK preferences, so the SDK must be started first.
        context = initSdk()
    }

    @Test
    fun capAndRequestLimitAreCountedAndSavedAndACappedUnitIsRefused() {
        // Five requests a minute for this source, so the limit never blocks here; only the cap of
        // one show per 60 s does.
        RequestLimitStore.limits.value["source-capped"] = RequestLimit(60_000, 5, 0, 0)
        val calls = Calls()
        val unit = unit(markup(TITLE), "capped", interval = 60_000, count = 1)
        unit.loadAd(true, request(context, calls))
        assertEquals(listOf("onLoaded", "onAdShowed"), calls.events)

        val limit = RequestLimitStore.limits.value.getValue("source-capped")
        assertEquals(1L, limit.count)
        assertTrue(limit.periodStart > 0)
        assertEquals(listOf("capped"), FrequencyCapStore.cappedUnits.value.getValue("source-capped").map { it.first })
        // Saving may finish after loadAd returns, so the test polls until both JSON strings hold
        // count 1.
        waitUntil {
            val saved = sdkPreferences().getString("capped_units", null)
            val limits = sdkPreferences().getString("request_limits", null)
            saved != null && limits != null &&
                JSONObject(saved).getJSONArray("source-capped").getJSONObject(0).getLong("count") == 1L &&
                JSONObject(limits).getJSONObject("source-capped").getLong("count") == 1L
        }

        // The next load builds a new controller, which sees the earlier show.
        unit.loadAd(true, request(context, calls))
        // The shared record shows one of one shows within the minute, so the unit is refused and
        // its id is reported as rejected.
        assertEquals("REJECT_BY_FREQUENCY [capped]", calls.events.last())
    }

    @Test
    fun requestLimitStartsOverInANewPeriod() {
        // periodStart is 60001 ms back with a 60000 ms period, so the period is over and the full
        // count of 2 no longer blocks; the new request counts as 1.
        RequestLimitStore.limits.value["source-rollover"] = RequestLimit(60_000, 2, System.currentTimeMillis() - 60_001, 2)
        unit(markup(TITLE), "rollover").loadAd(true, request(context, Calls()))
        assertEquals(1L, RequestLimitStore.limits.value.getValue("source-rollover").count)
    }

    @Test
    fun unitOutsideItsTimeWindowIsRefused() {
        val format = SimpleDateFormat("HH:mm")
        // The window opens two hours from now and closes an hour later, so now is outside it. Near
        // midnight it wraps to, for example, 00:30-01:30 and still excludes now.
        val later = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }.time
        val muchLater = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 3) }.time
        val calls = Calls()
        unit(markup(TITLE), "night", timeKey = "${format.format(later)}-${format.format(muchLater)}")
            .loadAd(true, request(context, calls))
        assertEquals(listOf("REJECT_BY_FREQUENCY [night]"), calls.events)
    }

    @Test
    fun timeWindowRunsPastMidnight() {
        val at = { hour: Int -> Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }.timeInMillis }
        // 23:00 is minute 1380, which is at least 1320, and 05:00 is minute 300, which is below
        // 360. 12:00 is minute 720, in neither part.
        assertTrue(TimeWindowChecker.isWithin("22:00-06:00", at(23)))
        assertTrue(TimeWindowChecker.isWithin("22:00-06:00", at(5)))
        assertTrue(!TimeWindowChecker.isWithin("22:00-06:00", at(12)))
        assertTrue(!TimeWindowChecker.isWithin("08:00-12:00", at(12)))
    }

    @Test
    fun capWindowStartsOverOnceTheIntervalHasPassed() {
        // By the example's note on these arguments: no refresh, and a cap of one impression per
        // 1000 ms.
        val controller = NativeAdController(markup(TITLE), "code", "key", -1, 1_000, 1)
        controller.adUnitConfig = unit(markup(TITLE), "expired")
        // The last show was 1001 ms ago, past the 1000 ms interval, so the window starts over.
        controller.adConfigCache["expired"] = FrequencyRecord(1_000, 1, System.currentTimeMillis() - 1_001, 1)
        assertTrue(controller.isAdAllowed())
        // A show just now, with count 1 of a maximum of 1, refuses the ad.
        controller.adConfigCache["expired"] = FrequencyRecord(1_000, 1, System.currentTimeMillis(), 1)
        assertTrue(!controller.isAdAllowed())
    }
}

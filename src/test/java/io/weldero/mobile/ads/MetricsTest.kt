/*
 * Tests that AdBase.reportMetrics leaves the show count out of error reports and sends nothing for
 * units already in AdEntryCache or with no unit config. Each test starts the SDK and points
 * WeldeRoAd.metricsEndpoint at a local MetricsCollector. Teardown closes the collector and resets
 * the endpoint and debug flag, because both are global and would carry into later tests.
 */
package io.weldero.mobile.ads

import ads.AdBase
import app.nativead.NativeAdController
import io.weldero.mobile.core.api.WeldeRoAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import tracking.AdEvent
import tracking.MetricsCollector
import utils.AdEntryCache
import utils.DebugFlags

@RunWith(RobolectricTestRunner::class)
class MetricsTest {
    private val collector = MetricsCollector()

    @Before
    fun setUp() {
        initSdk()
        WeldeRoAd.metricsEndpoint = collector.url
    }

    @After
    fun tearDown() {
        collector.close()
        WeldeRoAd.metricsEndpoint = null
        DebugFlags.debugMode = false
    }

    /**
     * A null configId still gives the controller the id "no-config" but leaves adUnitConfig null;
     * this is the "no config" case the sending test checks.
     */
    private fun controller(configId: String?) = NativeAdController(configId ?: "no-config", "code", "key", -1, 0, 0).apply {
        adUnitConfig = configId?.let { unit(it, it) }
    }

    @Test
    fun errorReportsLeaveOutTheShowCount() {
        // With debug mode on, the test reads each report back from the log under tag "TQC-3". Each
        // message starts with the event name and ends with the closing brace of the report.
        DebugFlags.debugMode = true
        AdBase.reportMetrics(controller("logged"), AdEvent.Viewability)
        AdBase.reportMetrics(controller("logged"), AdEvent.Loader_Error)
        val logs = ShadowLog.getLogsForTag("TQC-3").map { it.msg }
        assertTrue(logs.single { it.startsWith("Viewability") }.contains("\"CountAdShow\": \"1\""))
        val error = logs.single { it.startsWith("Loader_Error") }
        assertFalse(error.contains("CountAdShow"))
        assertTrue(error.endsWith("\"AppKey\": \"key\"\n}"))
    }

    @Test
    fun trackedUnitsAndUnitsWithoutConfigAreNotSent() {
        val tracked = controller("tracked")
        AdEntryCache.entries.add(tracked.adUnitConfig!!)
        AdBase.reportMetrics(tracked, AdEvent.Viewability)
        AdBase.reportMetrics(controller(null), AdEvent.Viewability)
        AdBase.reportMetrics(controller("sent"), AdEvent.Viewability)
        waitUntil { collector.received.isNotEmpty() }
        // Waits a further 200 ms after the first report arrives, so a report that should not have
        // been sent would have time to reach the collector and fail the check below.
        Thread.sleep(200)
        assertEquals(listOf("sent"), collector.received.map { it.getString("configId") })
        // AdEntryCache.entries is global, so the tracked unit is removed to keep it from silencing
        // reports in other tests.
        AdEntryCache.entries.clear()
    }
}

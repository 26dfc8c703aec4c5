/*
 * Tests that each WeldeRoAd.init call reports onDone under a fresh session, even when the same app
 * id is given again.
 */
package io.weldero.mobile.ads

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkInitTest {
    @Test
    fun initStartsANewSessionAndCallsOnDone() {
        val done = mutableListOf<String>()
        val listener = object : InitAdListener {
            override fun onDone() { done.add(WeldeRoAd.instance.sessionId) }
            override fun onError(code: ErrorCode) { done.add("$code") }
        }
        WeldeRoAd.init(RuntimeEnvironment.getApplication(), "app-1", listener)
        // The second init must call onDone again. The session id read inside onDone must differ
        // from the first one, while appId stays "app-1".
        WeldeRoAd.init(RuntimeEnvironment.getApplication(), "app-1", listener)
        assertEquals("app-1", WeldeRoAd.instance.appId)
        assertEquals(2, done.size)
        assertNotEquals(done[0], done[1])
    }
}

/*
 * Runs ExampleActivity under Robolectric and checks the whole path: the callbacks in order, the
 * ad's text views, the icon loaded in the background and the three metrics reaching the collector.
 */
package example

import android.widget.ImageView
import android.widget.TextView
import io.weldero.mobile.ads.R
import io.weldero.mobile.ads.idleMain
import io.weldero.mobile.ads.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExampleTest {
    @Test
    fun showsTheNativeAdOfAStartAppUnitAndReportsIt() {
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val activity = controller.get()
        idleMain()
        assertEquals(listOf("SDK ready", "onLoaded", "onAdShowed"), activity.events)
        // The ad replaced its shimmer placeholder.
        assertEquals(1, activity.container.childCount)
        val ad = activity.container.getChildAt(0)
        // The Medium layout's views carry the title, data type 2 and data type 12 from the markup.
        assertEquals("Weldero Puzzle", ad.findViewById<TextView>(R.id.ad_headline)!!.text.toString())
        assertEquals("A calm puzzle for every day", ad.findViewById<TextView>(R.id.ad_body)!!.text.toString())
        assertEquals("Install", ad.findViewById<TextView>(R.id.ad_call_to_action)!!.text.toString())
        // The icon is fetched in the background and set on the main thread.
        waitUntil {
            idleMain()
            ad.findViewById<ImageView>(R.id.ad_logo)!!.drawable != null
        }
        // Metrics are posted from background threads, so the test waits until all three arrive.
        waitUntil { activity.collector.received.size == 3 }
        // Sorted by event name because the order they arrive in varies.
        val metrics = activity.collector.received.sortedBy { it.getString("event") }
        assertEquals(listOf("Impression", "Pa_Inventories", "Viewability"), metrics.map { it.getString("event") })
        metrics.forEach {
            assertEquals("cfg-example", it.getString("configId"))
            // adUnit carries the AdModel's display name, not its source key.
            assertEquals("Example native", it.getString("adUnit"))
            assertEquals("example-app", it.getString("appId"))
        }
        // Destroying the activity also closes the collector.
        controller.destroy()
    }
}

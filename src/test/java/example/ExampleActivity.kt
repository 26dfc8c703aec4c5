/*
 * Builds a container, starts the SDK, points metrics at the local collector and loads one native
 * ad into the container. Each callback is recorded in events for the test to check. init calls
 * onDone at once, so "SDK ready" always comes first.
 */
package example

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import evdador.AdFormat
import evdador.AdModel
import evdador.AdNetwork
import evdador.EvdaDorLoader
import evdador.PartnerUnitType
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel
import tracking.MetricsCollector
import java.io.File

/**
 * The short example: a screen that starts the SDK and shows a Medium native ad of a StartApp
 * unit, whose id is the ad's markup, printing what happens. Metrics go to the stand-in collector.
 */
class ExampleActivity : AppCompatActivity() {
    val collector = MetricsCollector()
    /**
     * ExampleTest reads this after the activity is set up.
     */
    val events = mutableListOf<String>()
    lateinit var container: FrameLayout

    /**
     * Prints each event and also keeps it, in the order the callbacks arrive.
     */
    private fun say(event: String) {
        println("example: $event")
        events.add(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AppCompat theme must be set before super.onCreate so that the activity and the ad
        // layouts inflate.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        setContentView(container)
        WeldeRoAd.init(this, "example-app", object : InitAdListener {
            override fun onDone() = say("SDK ready")
            override fun onError(code: ErrorCode) = say("SDK failed: $code")
        })
        // Set after init but before the load, so every metric of this ad goes to the collector.
        WeldeRoAd.metricsEndpoint = collector.url
        // The icon is a local file, so the example needs no network.
        val icon = File("src/main/res/drawable/weldero_ic_volume_on.png").toURI()
        // Only the title is marked required; data types 2 and 12 fill the body and the call to
        // action, and img type 1 fills the icon.
        val markup = """{"link": {"url": "https://example.com/app"}, "assets": [
            {"id": 1, "required": 1, "title": {"text": "Weldero Puzzle"}},
            {"id": 2, "data": {"type": 2, "value": "A calm puzzle for every day"}},
            {"id": 3, "data": {"type": 12, "value": "Install"}},
            {"id": 4, "img": {"type": 1, "url": "$icon"}}]}"""
        // timeDelay, loadTimeout and retryDelay are the controller's refresh (-1: none),
        // impression interval and impression count (0: no cap).
        val unit = EvdaDorLoader(
            AdNetwork.StartApp, AdFormat.NATIVE, AdFormat.NATIVE, markup, "example", "key",
            -1, 0, 0, 0, "cfg-example", true, AdModel("StartApp", "Example native", "startapp"),
            null, PartnerUnitType.A, null, null
        )
        // The Medium layout is shown in container, and the listeners turn each outcome into an
        // event, with the rejected config ids on load errors.
        unit.loadAd(true, NativeAdRequest(NativeAdRequest.Builder(this).apply {
            view = container
            type = NativeAdRequest.Type.Medium
            adLoaderListener = object : AdLoaderListener {
                override fun onLoaded() = say("onLoaded")
                override fun onError(code: ErrorCode) = say("load error $code ${code.rejectList}")
            }
            adShowedListener = object : AdShowedListener {
                override fun onAdShowed() = say("onAdShowed")
                override fun onAdHide(any: RewardModel?) = say("onAdHide")
                override fun onError(code: ErrorCode) = say("show error $code")
            }
        }))
    }

    override fun onDestroy() {
        // The collector is closed before the activity goes.
        collector.close()
        super.onDestroy()
    }
}

/*
 * Fixtures shared by the ads tests. They provide OpenRTB Native markup, a listener that records
 * calls, SDK start-up, configuration units whose id is the markup itself, native requests, and
 * helpers that wait on the main looper or on other threads. Tests call initSdk first, build a unit
 * from markup, and load it with a request wired to a Calls.
 */
package io.weldero.mobile.ads

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A required title asset. Tests rely on "Title" as the text shown in R.id.ad_headline.
 */
const val TITLE = """{"id": 1, "required": 1, "title": {"text": "Title"}}"""
/**
 * Data type 2 is the description asset in OpenRTB Native.
 */
const val BODY = """{"id": 2, "data": {"type": 2, "value": "Body"}}"""
/**
 * Data type 12 is the call-to-action text in OpenRTB Native. Tests expect "Open" on
 * R.id.ad_call_to_action.
 */
const val CTA = """{"id": 3, "data": {"type": 12, "value": "Open"}}"""

/**
 * The asset strings are joined with ", " inside a JSON array; passing no assets gives an empty
 * array.
 */
fun markup(vararg assets: String) = """{"link": {"url": "https://example.com"}, "assets": [${assets.joinToString()}]}"""

/** What the listeners were told, in order. */
class Calls : AdLoaderListener, AdShowedListener {
    /**
     * A CopyOnWriteArrayList lets callbacks from any thread add events while the test thread reads
     * or polls them. An error entry is "CODE [rejectList]", for example "LOADED_ERROR [wrong-id]".
     */
    val events: MutableList<String> = CopyOnWriteArrayList()
    override fun onLoaded() { events.add("onLoaded") }
    override fun onAdShowed() { events.add("onAdShowed") }
    override fun onAdHide(any: RewardModel?) { events.add("onAdHide") }
    override fun onError(code: ErrorCode) { events.add("$code ${code.rejectList}") }
}

/**
 * Starts the SDK with app id "test-app" and a listener that ignores the result, then returns the
 * application context for building views and requests.
 */
fun initSdk(): Context {
    val context = RuntimeEnvironment.getApplication()
    WeldeRoAd.init(context, "test-app", object : InitAdListener {
        override fun onDone() {}
        override fun onError(code: ErrorCode) {}
    })
    return context
}

/** A StartApp native unit, as a configuration would give it; its id is the ad's markup. */
fun unit(
    markup: String,
    configId: String,
    refresh: Long = -1,
    interval: Long = 0,
    count: Long = 0,
    timeKey: String? = null,
    network: AdNetwork = AdNetwork.StartApp,
    type: PartnerUnitType = PartnerUnitType.A
) = EvdaDorLoader(
    network, AdFormat.NATIVE, AdFormat.NATIVE, markup, "code", "key", refresh, interval, count, 0,
    configId, true, AdModel("StartApp", "unit $configId", "source-$configId", timeKey), null, type, null, null
)

/**
 * The same Calls receives both load and show callbacks. configure runs last, so it can override
 * the view or either listener.
 */
fun request(
    context: Context,
    calls: Calls,
    view: ViewGroup? = FrameLayout(context),
    configure: NativeAdRequest.Builder.() -> Unit = {}
) = NativeAdRequest(NativeAdRequest.Builder(context).apply {
    this.view = view
    adLoaderListener = calls
    adShowedListener = calls
    configure()
})

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls every 20 ms. After 5 seconds it fails through check with an IllegalStateException whose
 * message is "timed out", so a hung condition cannot stall the run.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/*
 * Tests native ad loading through the configuration units built in TestSupport. It covers custom
 * layouts with a loading view, the built-in small and big layouts, and the load and show failures.
 * Each test records its listener calls in a Calls object and inspects the container views after
 * loading. An error shows up in the events as the code followed by its rejectList.
 */
package io.weldero.mobile.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.nativead.NativeAdController
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.base.NativeAdViewBinder
import io.weldero.mobile.core.models.ErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = initSdk()
    }

    /**
     * All bound views are fixed to ids in the big native layout except the title id and the
     * loading view. This lets a test point the required title at a view the layout may lack.
     */
    private fun binder(titleId: Int, loadingView: View?) = NativeAdViewBinder(
        R.layout.weldero_ortb_native_big, titleId, R.id.ad_body, R.id.ad_logo,
        R.id.ad_call_to_action, R.id.ad_video, loadingView
    )

    @Test
    fun customLayoutShowsLoadingViewWhilePreparingThenTheAd() {
        val calls = Calls()
        val container = FrameLayout(context)
        val loading = View(context)
        val unit = unit(markup(TITLE, BODY, CTA), "custom")
        val request = request(context, calls, container) {
            type = NativeAdRequest.Type.Custom
            nativeAdViewBinder = binder(R.id.ad_headline, loading)
        }
        // Loading without showing prepares the ad behind the caller's loading view.
        unit.loadAd(false, request)
        // A load without showing reports only onLoaded. The caller's loading view is the
        // container's first child while the ad is prepared behind it.
        assertEquals(listOf("onLoaded"), calls.events)
        assertSame(loading, container.getChildAt(0))

        // Loading again with show reports a second onLoaded and then onAdShowed. The ad replaces
        // the loading view, so the container holds exactly one child, and that child holds the
        // bound title and call-to-action text.
        unit.loadAd(true, request)
        assertEquals(listOf("onLoaded", "onLoaded", "onAdShowed"), calls.events)
        assertEquals(1, container.childCount)
        assertEquals("Title", container.findViewById<TextView>(R.id.ad_headline)!!.text.toString())
        assertEquals("Open", container.findViewById<TextView>(R.id.ad_call_to_action)!!.text.toString())
    }

    @Test
    fun smallAndBigLayoutsShowTheTitleAndTheMainImage() {
        // The image URL is a file URI to a drawable inside the project, so the image loads without
        // network access.
        val image = File("src/main/res/drawable/weldero_ic_volume_on.png").toURI()
        for (type in listOf(NativeAdRequest.Type.Small, NativeAdRequest.Type.Big)) {
            val container = FrameLayout(context)
            // Asset 6 is a required image of type 3, the main image type in OpenRTB Native, which
            // the layout is expected to show in its ad_video frame.
            unit(markup(TITLE, """{"id": 6, "required": 1, "img": {"type": 3, "url": "$image"}}"""), "layout-$type")
                .loadAd(true, request(context, Calls(), container) { this.type = type })
            assertEquals("Title", container.findViewById<TextView>(R.id.ad_headline)!!.text.toString())
            val media = container.findViewById<FrameLayout>(R.id.ad_video)!!.getChildAt(0) as ImageView
            // The image is set asynchronously. Each poll runs the pending main-looper tasks and
            // checks for a drawable, for up to 5 seconds.
            waitUntil {
                idleMain()
                media.drawable != null
            }
        }
    }

    @Test
    fun requiredAssetWithoutAViewIsALoadError() {
        val calls = Calls()
        unit(markup(TITLE, BODY), "wrong-id").loadAd(true, request(context, calls) {
            type = NativeAdRequest.Type.Custom
            // The required title is bound to R.id.volume_icon, which the test expects the layout
            // not to contain. Loading must then fail with LOADED_ERROR naming the unit's configId
            // instead of showing the ad.
            nativeAdViewBinder = binder(R.id.volume_icon, null)
        })
        assertEquals(listOf("LOADED_ERROR [wrong-id]"), calls.events)
    }

    @Test
    fun errorPaths() {
        val malformed = Calls()
        // Markup with an empty asset list and no link is a load error that names the unit.
        unit("""{"assets": []}""", "malformed").loadAd(true, request(context, malformed))
        assertEquals(listOf("LOADED_ERROR [malformed]"), malformed.events)

        val noView = Calls()
        // With no container view, loading still succeeds. Showing then fails with
        // NO_VIEW_TO_ATTACH and an empty rejectList.
        unit(markup(TITLE), "no-view").loadAd(true, request(context, noView, view = null))
        assertEquals(listOf("onLoaded", "NO_VIEW_TO_ATTACH []"), noView.events)

        val nothingPrepared = Calls()
        val container = FrameLayout(context).apply { addView(View(context)) }
        // A controller asked to show without a prepared ad reports SHOW_ERROR. It also empties the
        // container, removing the view that was already there.
        NativeAdController(markup(TITLE), "code", "key", -1, 0, 0)
            .loadAd(AdRequest(AdRequest.Builder(context).apply {
                view = container
                adShowedListener = nothingPrepared
            }))
        assertEquals(listOf("${ErrorCode.SHOW_ERROR} []"), nothingPrepared.events)
        assertEquals(0, container.childCount)
    }
}

/*
 * Tests the shimmer placeholders that stand in for native and banner ads. Each inflation into a
 * container replaces what was there. A given tint and background resource are applied, and -1 for
 * both keeps the layout's own look.
 */
package io.weldero.mobile.ads

import ads.ShimmerAdView
import android.graphics.Color
import android.widget.Button
import android.widget.FrameLayout
import com.facebook.shimmer.ShimmerFrameLayout
import io.weldero.mobile.core.base.BannerAdRequest.AdTag
import io.weldero.mobile.core.base.BaseBannerAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShimmerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun placeholdersReplaceEachOtherWithTintAndBackgroundOrTheirOwn() {
        val container = FrameLayout(context)
        val layouts = listOf(
            R.layout.weldero_shimmer_native_small, R.layout.weldero_shimmer_native_medium, R.layout.weldero_shimmer_native_big
        )
        // All native shimmer layouts are inflated into one container first, so the banner checks
        // below also show that the earlier placeholder was replaced.
        for (layout in layouts) {
            ShimmerAdView.inflateShimmerLayout(context, container, layout, Color.RED, R.drawable.weldero_ic_volume_off)
        }
        // Every banner tag and a null tag must leave exactly one child. That child is a
        // ShimmerFrameLayout whose call-to-action is tinted red and whose background comes from
        // the given drawable resource.
        for (tag in AdTag.entries + listOf(null)) {
            BaseBannerAd.inflateShimmerBanner(context, container, Color.RED, R.drawable.weldero_ic_volume_off, tag)
            assertEquals(1, container.childCount)
            val shimmer = container.getChildAt(0) as ShimmerFrameLayout
            assertEquals(Color.RED, shimmer.findViewById<Button>(R.id.ad_call_to_action)!!.backgroundTintList!!.defaultColor)
            assertEquals(R.drawable.weldero_ic_volume_off, shadowOf(shimmer.background).createdFromResId)
        }
        // -1 for both the color and the drawable must keep the layout's own grey #BDBDBD tint and
        // a background other than the one passed above.
        BaseBannerAd.inflateShimmerBanner(context, container, -1, -1, AdTag.BANNER_MEDIUM)
        val own = container.getChildAt(0)
        assertEquals(Color.parseColor("#BDBDBD"), own.findViewById<Button>(R.id.ad_call_to_action)!!.backgroundTintList!!.defaultColor)
        assertTrue(shadowOf(own.background).createdFromResId != R.drawable.weldero_ic_volume_off)
    }
}

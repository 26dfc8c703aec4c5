/*
 * Builds the shared base for banner ad units on top of BaseAdUnit's frequency and refresh logic,
 * adding a main-thread coroutine scope tied to one Job. Its companion offers a static helper that
 * fills a container with a shimmer placeholder matched to the banner tag, clears whatever the
 * container held, and applies optional tint and background before attaching it.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.BannerAdRequest.AdTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Base for banner ad units.
 * Provides shimmer skeleton inflation used as a placeholder.
 */
abstract class BaseBannerAd(
    id: String, adCode: String,
    appKeyId: String, refreshTimeout: Long,
    impressionInterval: Long,
    impressionCount: Long,
) : BaseAdUnit(id, adCode, appKeyId, refreshTimeout, impressionInterval, impressionCount) {
    /**
     * Parent job of adScope, so cancelling it cancels every coroutine launched in that scope.
     */
    private val job = Job()
    /** Coroutine scope that lives for the lifetime of this banner. */
    private val adScope = CoroutineScope(Dispatchers.Main + job)

    companion object {

        /**
         * Inflates a shimmer placeholder for the given banner [AdTag] into a [ViewGroup].
         * Optionally applies a custom background color and resource.
         */
        fun inflateShimmerBanner(
            activity: Context,
            viewLayout: ViewGroup,
            backgroundColor: Int,
            backgroundResource: Int,
            bannerTag: AdTag?
        ) {
            // A null tag or any tag other than BANNER_MEDIUM and BANNER_LARGE falls through to the
            // small shimmer layout.
            val shimmerView = when (bannerTag) {
                AdTag.BANNER_MEDIUM -> LayoutInflater.from(activity)
                    .inflate(R.layout.weldero_shimmer_banner_medium, null) as ShimmerFrameLayout

                AdTag.BANNER_LARGE -> LayoutInflater.from(activity)
                    .inflate(R.layout.weldero_shimmer_native_big, null) as ShimmerFrameLayout

                else -> LayoutInflater.from(activity)
                    .inflate(R.layout.weldero_shimmer_banner_small, null) as ShimmerFrameLayout
            }
            // Clears the container first so it holds only this placeholder, replacing any earlier
            // ad or shimmer.
            viewLayout.removeAllViews()
            // -1 means keep the layout's own tint; the safe calls skip layouts without these
            // views.
            if(backgroundColor!=-1) {
                shimmerView.findViewById<Button>(R.id.ad_call_to_action)?.backgroundTintList =
                    ColorStateList.valueOf(backgroundColor)
                shimmerView.findViewById<TextView>(R.id.tv_ads)?.backgroundTintList =
                    ColorStateList.valueOf(backgroundColor)
            }

            // -1 likewise keeps the layout's own background.
            if (backgroundResource!=-1) {
                shimmerView.setBackgroundResource(backgroundResource)
            }
            // Attached only after styling, so the placeholder appears already tinted.
            viewLayout.addView(shimmerView)

        }
    }

}

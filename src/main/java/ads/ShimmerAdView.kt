/*
 * Provides a BaseAdUnit subclass base with a helper that replaces a container's contents with a
 * shimmer placeholder layout. The helper inflates the layout without a parent and clears the
 * container. It then optionally tints the call-to-action button and the ad label, optionally sets
 * a background, and adds the placeholder as the container's only child.
 */
package ads

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.facebook.shimmer.ShimmerFrameLayout
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.BaseAdUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class ShimmerAdView(
    id: String,
    adCode: String,
    appKeyId: String,
    refreshTimeout: Long,
    impressionInterval: Long,
    impressionCount: Long
) : BaseAdUnit(id, adCode, appKeyId, refreshTimeout, impressionInterval, impressionCount) {

    private val scope = CoroutineScope(Dispatchers.Main + Job())

    companion object {
        fun inflateShimmerLayout(
            activity: Context,
            viewLayout: ViewGroup,
            layoutId: Int,
            buttonTintColor: Int,
            adBackgroundRes: Int,
        ) {
            val inflater = LayoutInflater.from(activity)
            val shimmerLayout =
                inflater.inflate(layoutId, null) as ShimmerFrameLayout
            viewLayout.removeAllViews()

            // A value of -1 in either argument keeps the layout's own tint or background. Views
            // that the layout lacks are skipped by the safe calls.
            if (buttonTintColor != -1) {
                shimmerLayout.findViewById<Button>(R.id.ad_call_to_action)?.backgroundTintList =
                    ColorStateList.valueOf(buttonTintColor)
                shimmerLayout.findViewById<TextView>(R.id.tv_ads)?.backgroundTintList =
                    ColorStateList.valueOf(buttonTintColor)
            }
            if (adBackgroundRes != -1) {
                shimmerLayout.setBackgroundResource(adBackgroundRes)
            }

            viewLayout.addView(shimmerLayout)
        }
    }
}

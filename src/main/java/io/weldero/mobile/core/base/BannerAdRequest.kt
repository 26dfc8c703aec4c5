package io.weldero.mobile.core.base

import androidx.annotation.Keep

/** A request for a banner ad. */
@Keep
class BannerAdRequest {
    /** The banner size, which picks its shimmer placeholder. */
    enum class AdTag { BANNER_SMALL, BANNER_MEDIUM, BANNER_LARGE }
}

package io.weldero.mobile.core.base

import android.view.View
import androidx.annotation.Keep

/**
 * The caller's native ad layout and the ids of its views; [loadingView] shows while the ad is
 * prepared.
 */
@Keep
class NativeAdViewBinder(
    val layoutId: Int,
    val titleTextViewId: Int,
    val bodyTextViewId: Int,
    val iconImageViewId: Int,
    val callToActionButtonId: Int,
    val mediaContentViewGroupId: Int,
    val loadingView: View? = null
)

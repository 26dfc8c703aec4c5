/*
 * Extends AdRequest with native layout options; its Builder adds them to the base builder, whose
 * fields the parent constructor copies first.
 */
package io.weldero.mobile.core.base

import android.content.Context
import androidx.annotation.Keep

/**
 * A request for a native ad in a built-in layout of the given [type], or in the caller's layout
 * through [nativeAdViewBinder] when the type is Custom. -1 for [themeColor] or [backgroundRes]
 * keeps the layout's own.
 */
@Keep
class NativeAdRequest(builder: Builder) : AdRequest(builder) {
    enum class Type { Small, Medium, Big, Custom }

    val type: Type = builder.type
    val nativeAdViewBinder: NativeAdViewBinder? = builder.nativeAdViewBinder
    val themeColor: Int = builder.themeColor
    val backgroundRes: Int = builder.backgroundRes

    class Builder(context: Context) : AdRequest.Builder(context) {
        /**
         * Small is the default, the same type DeviceInfoUtils gives a plain AdRequest.
         */
        var type: Type = Type.Small
        var nativeAdViewBinder: NativeAdViewBinder? = null
        var themeColor: Int = -1
        var backgroundRes: Int = -1
    }
}

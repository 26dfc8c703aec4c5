/*
 * Base request type. A Builder collects options as plain vars, and the request copies them once at
 * construction, so later builder changes don't reach it. NativeAdRequest extends both the request
 * and its Builder.
 */
package io.weldero.mobile.core.base

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.Keep
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener

/**
 * One request for an ad: where to show it ([view]), whom to tell, whether its impression is still
 * to be reported and whether the next ad may be loaded after it shows.
 */
@Keep
open class AdRequest(builder: Builder) {
    val context: Context = builder.context
    val view: ViewGroup? = builder.view
    val adLoaderListener: AdLoaderListener? = builder.adLoaderListener
    val adShowedListener: AdShowedListener? = builder.adShowedListener
    val isAllowLoadNext: Boolean = builder.isAllowLoadNext

    /** True until the impression of this request has been reported. */
    var impression: Boolean = builder.impression
        private set

    /** An impression is counted once per request. */
    fun updateImpression() {
        // One-way: nothing here sets impression back to true once it is cleared.
        impression = false
    }

    open class Builder(val context: Context) {
        var view: ViewGroup? = null
        var adLoaderListener: AdLoaderListener? = null
        var adShowedListener: AdShowedListener? = null
        /**
         * Defaults to true, so a new request has its impression pending; isAllowLoadNext defaults
         * to false.
         */
        var impression: Boolean = true
        var isAllowLoadNext: Boolean = false
    }
}

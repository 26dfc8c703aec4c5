package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep
import io.weldero.mobile.core.models.ErrorCode

/**
 * Callback interface for ad loading lifecycle.
 *
 * Implement this interface to receive notifications when an ad has been
 * successfully loaded or when a loading error occurs.
 */
@Keep
interface AdLoaderListener {
    /** Ad has been loaded and is ready to be displayed. */
    fun onLoaded()

    /**
     * Ad loading failed with the given [code].
     *
     * @param code  The error that caused the failure.
     */
    fun onError(code: ErrorCode)
}

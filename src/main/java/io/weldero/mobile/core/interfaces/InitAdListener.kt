package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep
import io.weldero.mobile.core.models.ErrorCode

/**
 * Callback interface for SDK initialization lifecycle.
 *
 * Invoked when initialization has finished or has encountered an error.
 */
@Keep
interface InitAdListener {
    /** Called when initialization completes successfully. */
    fun onDone()

    /**
     * Called when initialization fails.
     *
     * @param code  The error code describing the failure.
     */
    fun onError(code: ErrorCode)
}

package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel

/**
 * Callback interface for ad display lifecycle events.
 *
 * Implement to receive notifications when an ad has been shown, hidden,
 * or encountered an error during display.
 */
@Keep
interface AdShowedListener {
    /** Ad has been displayed / is now visible. */
    fun onAdShowed()

    /**
     * Ad has been dismissed / hidden.
     *
     * @param any  [RewardModel] describing the reward if applicable, or `null`.
     */
    fun onAdHide(any: RewardModel?)

    /**
     * Ad display failed with the given [code].
     *
     * @param code  The error that caused the failure.
     */
    fun onError(code: ErrorCode)
}

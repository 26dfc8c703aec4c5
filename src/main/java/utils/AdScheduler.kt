/*
 * Delays work through the view's handler, so the work runs on the main thread.
 */
package utils

import android.view.View

object AdScheduler {
    /** Runs [runnable] on [view]'s thread after [delayMillis]. */
    fun schedule(view: View, runnable: Runnable, delayMillis: Long) {
        view.postDelayed(runnable, delayMillis)
    }
}

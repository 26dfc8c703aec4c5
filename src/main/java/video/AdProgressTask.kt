/*
 * On each timer tick, sends the view's current progress to every progress callback. adMediaInfo
 * must already be set, or the !! throws.
 */
package video

import java.util.TimerTask

class AdProgressTask(private val adVideoView: AdVideoView) : TimerTask() {
    override fun run() {
        val adProgress = adVideoView.getAdProgress()
        adVideoView.progressCallbacks.forEach { callback ->
            callback.onAdProgress(adVideoView.adMediaInfo!!, adProgress)
        }
    }
}

/*
 * Function object that returns the view's bound adMedia VideoView each time it is invoked.
 */
package video

import android.widget.VideoView

class AdVideoViewGetter(private val adVideoView: AdVideoView) : () -> VideoView {
    override fun invoke() = adVideoView.binding.adMedia
}

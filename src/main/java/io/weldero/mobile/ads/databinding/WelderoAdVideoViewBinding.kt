/*
 * Hand-written view binding for the video ad layout: inflate builds the views and the holder, and
 * AdVideoView takes its player and volume icon from it.
 */
package io.weldero.mobile.ads.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import io.weldero.mobile.ads.R

/** The views of layout weldero_ad_video_view, as view binding would give them. */
class WelderoAdVideoViewBinding private constructor(
    val root: View,
    val adMedia: VideoView,
    val volumeIcon: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WelderoAdVideoViewBinding {
            // Inflated against parent only to get its layout params; the view is added by hand
            // when attachToParent is true.
            val root = inflater.inflate(R.layout.weldero_ad_video_view, parent, false)
            if (attachToParent) parent?.addView(root)
            // The !! fails at once if the layout lacks either id.
            return WelderoAdVideoViewBinding(
                root,
                root.findViewById<VideoView>(R.id.ad_media)!!,
                root.findViewById<ImageView>(R.id.volume_icon)!!
            )
        }
    }
}

/*
 * Toggles the view's muted flag on each click and mirrors the new state onto the device's music
 * stream volume and the volume icon.
 */
package video

import android.content.Context
import android.media.AudioManager
import android.view.View
import io.weldero.mobile.ads.R

class VolumeClickListener(private val adVideoView: AdVideoView) : View.OnClickListener {

    /**
     * Volume restored on unmute. It starts at 1, so an unmute before any mute click sets the
     * stream to 1.
     */
    private var savedVolume: Int = 1

    override fun onClick(v: View) {
        val audioManager =
            adVideoView.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (adVideoView.muted) {
            // Currently muted, unmute it
            adVideoView.muted = false
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                savedVolume,
                0
            )
            adVideoView.binding.volumeIcon.setImageResource(R.drawable.weldero_ic_volume_on)
        } else {
            // Not muted, mute it
            adVideoView.muted = true
            // Read before the stream is zeroed, so the next unmute restores the level in effect at
            // mute time. Flag 0 changes the volume without showing the system volume UI.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            adVideoView.binding.volumeIcon.setImageResource(R.drawable.weldero_ic_volume_off)
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                0,
                0
            )
        }
    }
}

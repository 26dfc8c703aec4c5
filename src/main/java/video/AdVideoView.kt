/*
 * Hosts the VideoView from WelderoAdVideoViewBinding and lets an IMA host drive it. loadAd sets
 * the source, playAd starts playback and a progress timer, and stopAd cancels the timer and stops
 * playback. loadAd must come before playAd, as NativeAdHolder calls them.
 */
package video

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import io.weldero.mobile.ads.databinding.WelderoAdVideoViewBinding
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays a video ad for a host that drives it as a [VideoAdPlayer], with a volume icon that mutes
 * the music stream. While playing, every callback gets the progress every [PROGRESS_PERIOD] ms.
 */
class AdVideoView(context: Context) : FrameLayout(context), VideoAdPlayer {
    val binding = WelderoAdVideoViewBinding.inflate(LayoutInflater.from(context), this, true)
    var muted = false
    /**
     * Copy-on-write so the timer's thread can read the callbacks while the host adds more.
     */
    val progressCallbacks = CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    var adMediaInfo: AdMediaInfo? = null
    private val videoView = AdVideoViewGetter(this)
    private var timer: Timer? = null

    init {
        binding.volumeIcon.setOnClickListener(VolumeClickListener(this))
    }

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        progressCallbacks.add(callback)
    }

    override fun loadAd(adMediaInfo: AdMediaInfo) {
        this.adMediaInfo = adMediaInfo
        videoView().setVideoURI(Uri.parse(adMediaInfo.url))
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        videoView().start()
        // Cancels any earlier timer, so playing again never leaves two timers reporting.
        timer?.cancel()
        // A daemon timer fires its first tick at once and then one every 250 ms.
        timer = Timer(true).apply { schedule(AdProgressTask(this@AdVideoView), 0, PROGRESS_PERIOD) }
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        timer?.cancel()
        timer = null
        videoView().stopPlayback()
    }

    /**
     * Both values are in milliseconds, as VideoView gives them.
     */
    override fun getAdProgress() =
        VideoProgressUpdate(videoView().currentPosition.toLong(), videoView().duration.toLong())

    companion object {
        const val PROGRESS_PERIOD = 250L
    }
}

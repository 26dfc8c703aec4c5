/*
 * Binds a parsed native ad to the caller's views and wires its click. bindViews walks the assets
 * once and sends text straight to its views. Images and video are fetched in the background and
 * reach their views through WeldeRoAd.viewScope, so they fill in after bindViews returns. layout
 * must be set before bindViews if a click anywhere on the ad is to open the link.
 */
package app.nativead

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import evdador.VideoData
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import kotlinx.coroutines.launch
import org.w3c.dom.Element
import org.xml.sax.InputSource
import utils.DebugFlags
import video.AdVideoView
import java.io.StringReader
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

/**
 * A parsed native ad and the views it is bound to; [layout] is what the controller attaches on
 * show.
 */
class NativeAdHolder(
    private val controller: NativeAdController,
    private val context: Context,
    private val content: NativeAdContent
) {
    /**
     * bindViews reads this when it sets the click listener; if it is still null, only the
     * call-to-action view opens the link.
     */
    var layout: ViewGroup? = null

    /**
     * Puts each asset in its view: the title; data type 2 (description) and 12 (call to action);
     * img type 1 (icon); and in the media container the video, else img type 3. A click on the ad
     * opens the link. Returns false when a required asset has no view to go to.
     */
    fun bindViews(
        iconContainer: RelativeLayout?,
        titleView: TextView?,
        descView: TextView?,
        logoView: ImageView?,
        ctaView: TextView?,
        contentView: ViewGroup?,
        request: AdRequest
    ): Boolean {
        var complete = true
        // Runs block on a present view. A missing view clears complete only for a required asset,
        // so optional assets with no view are dropped without a trace.
        fun <V : View> bind(view: V?, required: Int, block: (V) -> Unit) {
            if (view != null) block(view) else if (required == 1) complete = false
        }
        // Worked out before the loop so that a main image is skipped whatever the asset order,
        // which leaves the media container to the video.
        val hasVideo = content.assets.any { it.video != null }
        for (asset in content.assets) {
            asset.title?.let { title -> bind(titleView, asset.required) { it.text = title.text } }
            asset.data?.let { data ->
                val view = when (data.type) {
                    2 -> descView
                    12 -> ctaView
                    else -> null
                }
                bind(view, asset.required) { it.text = data.value }
            }
            // Icons go to the logo view and main images to the media container. Any other image
            // type has no view, so it fails the ad only when required.
            asset.img?.let { img ->
                when {
                    img.type == 1 -> bind(logoView, asset.required) { loadImage(it, img.url) }
                    // Skipped without touching complete, even when required, because the video
                    // takes the media container.
                    img.type == 3 && hasVideo -> Unit
                    img.type == 3 -> bind(contentView, asset.required) {
                        it.addView(ImageView(context).also { image -> loadImage(image, img.url) })
                    }
                    else -> bind(null, asset.required) {}
                }
            }
            asset.video?.let { video -> bind(contentView, asset.required) { playVideo(it, video.vasttag) } }
        }
        val openLink = View.OnClickListener {
            DebugFlags.log("click : ${controller.getAdUnitId()}")
            // FLAG_ACTIVITY_NEW_TASK lets the link open from a context that is not an activity.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(content.link.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        layout?.setOnClickListener(openLink)
        ctaView?.setOnClickListener(openLink)
        return complete
    }

    private fun loadImage(view: ImageView, url: String) {
        // The stream is read on the IO worker, but the bitmap is set on the main thread, since
        // views may only be touched there.
        WeldeRoAd.workerScope.launch {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                DebugFlags.log("image $url not loaded: $e")
                null
            }
            // decodeStream gives null for data that is not an image, and the view then keeps what
            // it had.
            if (bitmap != null) {
                WeldeRoAd.viewScope.launch { view.setImageBitmap(bitmap) }
            }
        }
    }

    /** Fetches the VAST document at [vasttag] and plays its first MediaFile in [container]. */
    private fun playVideo(container: ViewGroup, vasttag: String) {
        val videoView = AdVideoView(context)
        // The player is added at once, so the container holds it even when the VAST fetch later
        // fails.
        container.addView(videoView)
        WeldeRoAd.workerScope.launch {
            val video = try {
                val vast = URL(vasttag).readText()
                // The first MediaFile is used. With none, item(0) is null, the cast throws, and
                // the catch logs and gives up.
                val mediaFile = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(InputSource(StringReader(vast)))
                    .getElementsByTagName("MediaFile").item(0) as Element
                VideoData(mediaFile.textContent.trim(), mediaFile.getAttribute("type"), vast)
            } catch (e: Exception) {
                DebugFlags.log("VAST $vasttag not read: $e")
                return@launch
            }
            WeldeRoAd.viewScope.launch {
                val adMediaInfo = AdMediaInfo(video.url)
                videoView.loadAd(adMediaInfo)
                videoView.playAd(adMediaInfo)
            }
        }
    }
}

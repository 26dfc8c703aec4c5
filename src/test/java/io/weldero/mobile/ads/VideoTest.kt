/*
 * Tests the SDK's video player view: its mute button, the progress callbacks while an ad plays,
 * and a native video asset whose VAST file chooses the media URL. Tests that start playback stop
 * it before they end.
 */
package io.weldero.mobile.ads

import android.content.Context
import android.media.AudioManager
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import video.AdVideoView
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = initSdk()
    }

    @Test
    fun volumeIconMutesTheMusicStreamAndRestoresIt() {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Music volume is set to 7 so the test can check that a second click restores that exact
        // level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        val view = AdVideoView(context)
        // The first click mutes: the view reports muted, the music stream drops to 0 and the icon
        // becomes volume-off. The second click restores 7 and the volume-on icon.
        view.binding.volumeIcon.performClick()
        assertTrue(view.muted)
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.weldero_ic_volume_off, shadowOf(view.binding.volumeIcon.drawable).createdFromResId)
        view.binding.volumeIcon.performClick()
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.weldero_ic_volume_on, shadowOf(view.binding.volumeIcon.drawable).createdFromResId)
    }

    @Test
    fun callbacksReceiveProgressWhilePlaying() {
        val view = AdVideoView(context)
        val told = CopyOnWriteArrayList<AdMediaInfo>()
        view.addCallback(object : VideoAdPlayer.VideoAdPlayerCallback {
            override fun onAdProgress(adMediaInfo: AdMediaInfo, videoProgressUpdate: VideoProgressUpdate) {
                told.add(adMediaInfo)
            }
        })
        val media = AdMediaInfo("file:///ad.mp4")
        view.loadAd(media)
        view.playAd(media)
        // Waits for at least two progress updates, so updates are shown to keep coming while the
        // ad plays, not just once. The first update must carry the same AdMediaInfo object that
        // was played.
        waitUntil { told.size >= 2 }
        // Stopped before asserting so that no more progress arrives after the test has checked.
        view.stopAd(media)
        assertSame(media, told.first())
    }

    @Test
    fun videoAssetPlaysTheMediaFileOfItsVast() {
        // The VAST lists an mp4 file, wrapped in spaces, ahead of a webm file. The player is
        // expected to play the mp4 URL with the spaces trimmed.
        val vast = File.createTempFile("vast", ".xml").apply {
            writeText("""<VAST version="3.0"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>
                <MediaFile type="video/mp4"> https://cdn.example.com/ad.mp4 </MediaFile>
                <MediaFile type="video/webm">https://cdn.example.com/ad.webm</MediaFile>
                </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>""")
            // Deletes the temporary VAST file when the JVM exits.
            deleteOnExit()
        }
        // The video asset's vasttag is the temp file's URI, so the VAST is read without network
        // access.
        val video = """{"id": 5, "required": 1, "video": {"vasttag": "${vast.toURI()}"}}"""
        val container = FrameLayout(context)
        unit(markup(TITLE, video), "video").loadAd(true, request(context, Calls(), container))
        val player = container.findViewById<FrameLayout>(R.id.ad_video)!!.getChildAt(0) as AdVideoView
        // The VAST is read asynchronously. Each poll runs the pending main-looper tasks until the
        // player has been given its media.
        waitUntil {
            idleMain()
            player.adMediaInfo != null
        }
        val videoView = shadowOf(player.binding.adMedia)
        assertEquals("https://cdn.example.com/ad.mp4", videoView.videoURIString)
        // START shows that playback was started on the video view, not just that its URI was set.
        assertEquals(ShadowVideoView.START, videoView.currentVideoState)
        player.stopAd(player.adMediaInfo!!)
    }
}

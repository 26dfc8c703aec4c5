/*
 * Stand-in for the video ad player contract of Google's IMA SDK, which the registries don't serve:
 * only the members that this SDK uses.
 */
package com.google.ads.interactivemedia.v3.api.player

/** A player that a video ad host loads, plays and stops, and asks for progress. */
interface VideoAdPlayer {
    fun addCallback(callback: VideoAdPlayerCallback)
    /**
     * Here loadAd takes only the media. In IMA, VideoAdPlayer.loadAd also receives an AdPodInfo.
     */
    fun loadAd(adMediaInfo: AdMediaInfo)
    fun playAd(adMediaInfo: AdMediaInfo)
    fun stopAd(adMediaInfo: AdMediaInfo)
    fun getAdProgress(): VideoProgressUpdate

    /** Told the progress of the ad being played. */
    interface VideoAdPlayerCallback {
        /**
         * This stub reports progress only. IMA's callback also has onPlay, onPause, onResume,
         * onEnded, onError and other events.
         */
        fun onAdProgress(adMediaInfo: AdMediaInfo, videoProgressUpdate: VideoProgressUpdate)
    }
}

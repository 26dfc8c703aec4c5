/* Stand-in for IMA's VideoProgressUpdate: where playback is, in ms. */
package com.google.ads.interactivemedia.v3.api.player

class VideoProgressUpdate(val currentTimeMs: Long, val durationMs: Long)

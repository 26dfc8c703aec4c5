/* Stand-in for IMA's AdMediaInfo: the media file of one ad. */
package com.google.ads.interactivemedia.v3.api.player

class AdMediaInfo(val url: String)

/*
 * Plain holders for a parsed OpenRTB native ad that NativeAdHolder reads to fill its views; each
 * asset normally sets just one of video, title, img or data.
 */
package app.nativead

/** An OpenRTB native ad: where a click goes and what it shows. */
class NativeAdContent(val link: NativeAdLink, val assets: List<NativeAdAsset>)

class NativeAdLink(val url: String)

/** One asset; [required] is 1 when the ad can't show without it. */
class NativeAdAsset(
    val id: Int,
    val required: Int,
    val video: NativeAdVideoAsset?,
    val title: NativeAdTitleAsset?,
    val img: NativeAdImageAsset?,
    val data: NativeAdDataAsset?
)

/**
 * vasttag is the URL of a VAST document, fetched only when the video is played.
 */
class NativeAdVideoAsset(val vasttag: String)

class NativeAdTitleAsset(val text: String)

/** [type] 1 is the icon, 3 the main image. */
class NativeAdImageAsset(val url: String, val type: Int)

/** [type] 2 is the description, 12 the call to action. */
class NativeAdDataAsset(val type: Int, val value: String)

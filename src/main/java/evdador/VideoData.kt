/*
 * Holds a video URL, its format and VAST content; being Serializable, it can go through Java
 * serialization.
 */
package evdador

import java.io.Serializable

data class VideoData(val url: String, val format: String, val vastContent: String) :
    Serializable

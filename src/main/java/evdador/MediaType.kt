/*
 * Whether an ad's media is an image or a video.
 */
package evdador

enum class MediaType { Image, Video }

/*
 * Pairs one image type with its minimum width and height.
 */
package evdador

data class PrebidNativeImageMode(
    val type: ImageType,
    val minWidth: Int,
    val minHeight: Int
)

package evdador

/** The image kinds of the native markup: the icon (img type 1) and the main image (type 3). */
enum class ImageType { Icon, Main }

/*
 * The ad formats a unit can be loaded as.
 */
package evdador

enum class AdFormat { NATIVE, REWARDED_VIDEO, BANNER }

/*
 * Pairs an ad unit id with its ad format.
 */
package evdador

data class AdUnit(val adUnitId: String, val adFormat: AdFormat)

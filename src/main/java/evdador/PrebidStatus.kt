/*
 * The states a prebid can have; Unknown is the only one.
 */
package evdador

enum class PrebidStatus { Unknown }

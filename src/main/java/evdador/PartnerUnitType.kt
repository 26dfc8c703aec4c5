/*
 * The kinds of partner unit a loader may be given.
 */
package evdador

enum class PartnerUnitType { A, BIDDING, PREBID }

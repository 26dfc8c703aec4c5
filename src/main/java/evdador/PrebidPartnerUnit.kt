/*
 * Names a Prebid partner unit and its bidder; status defaults to Unknown.
 */
package evdador

data class PrebidPartnerUnit(
    val partnerUnitId: String,
    val bidderCode: String,
    val status: PrebidStatus = PrebidStatus.Unknown
)

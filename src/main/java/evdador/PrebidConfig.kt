/*
 * Groups a unit's Prebid settings; every field except partnerUnits and listImageMode can be
 * reassigned after creation.
 */
package evdador

data class PrebidConfig(
    var title: Int,
    var description: Int,
    var sponsored: Boolean,
    var cta: Boolean,
    var media: MediaType,
    var typePrebid: MediaType,
    val partnerUnits: ArrayList<PrebidPartnerUnit>,
    val listImageMode: List<PrebidNativeImageMode>
)

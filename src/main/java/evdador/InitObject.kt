/*
 * Holds the startup string values for each network, plus the Prebid server URL and account id;
 * only publisherId may be null.
 */
package evdador

data class InitObject(
    val uaid: String,
    val paid: String,
    val appodealid: String,
    val oaid: String,
    val vungleid: String,
    val mintegralid: String,
    val max: String,
    val inmobi: String,
    val yandex: String,
    val publisherId: String?,
    val prebidServerUrl: String,
    val prebidAccountId: String
)

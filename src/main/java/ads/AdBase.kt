/*
 * Forms the shared base for ad units: it keeps the unit's partner id, codes and timing numbers,
 * plus the loader, reporter, listener and loading state that subclasses fill in while they
 * implement loadAd and showAd. toString renders these values as a JSON-like block whose last field
 * reads the show count from the BaseAdUnit cache. reportMetrics first uses that block for debug
 * logging, chosen by event kind. Then, when a loader config is present and the cache has no entry
 * whose id equals partnerId, it sends a MetricEvent built from the config and the SDK session to
 * AdMetricsReporter.
 */
package ads

import android.util.Log
import evdador.AdListenerHolder
import evdador.EvdaDorLoader
import evdador.EvdaDorReporter
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseAdUnit
import io.weldero.mobile.core.interfaces.AdShowedListener
import utils.AdEntryCache
import utils.DebugFlags
import utils.DeviceInfoUtils
import tracking.AdEvent
import tracking.AdMetricsReporter
import tracking.MetricEvent

abstract class AdBase(
    val partnerId: String,
    val adCode: String,
    val appKeyId: String,
    val refreshTimeout: Long,
    val impressionInterval: Long,
    val impressionCount: Long
) {
    var isLoading = false
    /**
     * While this is null, getAdUnitId returns null, toString prints "null" for the config fields,
     * and reportMetrics logs but sends nothing.
     */
    var adUnitConfig: EvdaDorLoader? = null
    var reporter: EvdaDorReporter? = null
    var adInstance: AdListenerHolder? = null
    var showedListener: AdShowedListener? = null
    abstract fun loadAd(adRequest: AdRequest)
    abstract fun showAd(allowReload: Boolean, adRequest: AdRequest)
    fun getAdUnitId(): String? {
        return adUnitConfig?.configId
    }

    /**
     * The cast requires every subclass to also be a BaseAdUnit. CountAdShow is the cached show
     * count plus one, keyed by the unit id, or by partnerId while no config is set.
     */
    final override fun toString(): String =
        """
        {
            "AdUnit": "${adUnitConfig?.adModel?.displayName()}",
            "Type": "${adUnitConfig?.netTypeAd}",
            "Format": "${adUnitConfig?.adFormat}",
            "PartnerID": "${partnerId}",
            "Refresh/Timeout": "$refreshTimeout",
            "ImpressionPer": "${impressionCount}/$impressionInterval"
            "AppKey": "$appKeyId"
            "CountAdShow": "${(((this as BaseAdUnit).adConfigCache[this.getAdUnitId()
                ?: partnerId]?.count ?: 0L) + 1)}"
        }
    """.trimIndent()

    companion object {
        // Works on any AdBase passed in, not only the receiver of the extension below. Logging
        // happens first and only under DebugFlags, while reporting is gated separately on the
        // config and the cache.
        fun reportMetrics(adBase: AdBase, metrics: AdEvent) {
            var earning: Any? = null
            when (metrics) {
                // Viewability logs the full description, while the error and inventory events drop
                // the show count. In both branches the description is built before the flag check,
                // so the BaseAdUnit cast in toString runs even when logging is off.
                AdEvent.Viewability, AdEvent.Loader_Error, AdEvent.Show_Error, AdEvent.Pa_Inventories -> {
                    if (metrics == AdEvent.Viewability) {
                        val message = metrics.name + " : " + adBase.toString()
                        if (DebugFlags.debugMode || DebugFlags.logEnabled) {
                            Log.d("TQC-3", message)
                        }
                    } else {
                        // Log the description without the CountAdShow field
                        val message = metrics.name + " : " + adBase.toString()
                            .run {
                                // Cuts at the CountAdShow key and closes the brace again. A
                                // description ending in the AppKey line and then "CountAdShow"
                                // becomes everything up to AppKey, trimmed, plus a newline and
                                // "}". If the key is absent, indexOf gives -1 and the text stays
                                // whole.
                                val endIndex = indexOf("\"CountAdShow\"")
                                if (endIndex != -1) {
                                    substring(0, endIndex).trim() + "\n}"
                                } else {
                                    this
                                }
                            }
                        if (DebugFlags.debugMode || DebugFlags.logEnabled) {
                            Log.d("TQC-3", message)
                        }
                    }

                }

                AdEvent.Est_Earning -> {
                    val message = metrics.name + " : earning : $earning"
                    if (DebugFlags.debugMode || DebugFlags.logEnabled) {
                        Log.d("TQC-3", message)
                    }
                }

                else -> {}
            }
            val config = adBase.adUnitConfig
            val adUnit = adBase.partnerId
            if (config != null) {
                // Only report units that are not already tracked
                val entry = AdEntryCache.entries.firstOrNull { it.id == adUnit }
                if (entry == null) {
                    // Mediation sources fall back to an empty list when the config has no
                    // mediation.
                    AdMetricsReporter.report(
                        metrics,
                        MetricEvent(
                            WeldeRoAd.sdkVersion,
                            config.netTypeAd.name,
                            config.adModel.displayName(),
                            adUnit,
                            DeviceInfoUtils.deviceInfo(),
                            DeviceInfoUtils.formatName(config.adFormat),
                            WeldeRoAd.instance.appId,
                            WeldeRoAd.instance.sessionId,
                            config.configId,
                            config.mediation?.sources ?: emptyList()
                        )
                    )
                }
            }
        }
    }
}

/** Reports [metrics] for this unit through [AdBase.reportMetrics]. */
fun AdBase.reportMetrics(metrics: AdEvent) = AdBase.reportMetrics(this, metrics)

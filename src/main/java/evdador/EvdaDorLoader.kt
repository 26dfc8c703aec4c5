/*
 * Turns one ad unit's configuration into a concrete load or show call on a network. loadAd
 * forwards to the loader this class holds, if there is one. Otherwise it picks a path from
 * partnerUnitType and then netTypeAd: supported cases go to a NetworkRegistry entry through
 * loadWith or to a newly built NativeAdController, and every unsupported case goes to failLoad.
 * failLoad records configId in the reject list shared with adModel and reports the error to the
 * request's listener. Equality depends on four identity fields, not on timings or codes.
 */
package evdador

import ads.AdBase
import app.nativead.NativeAdController
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.models.ErrorCode
import network.Network
import rejectlist.RejectListSource
import utils.DebugFlags
import utils.NetworkRegistry

/**
 * One configured ad unit on one network. Reject-list calls go to adModel, so this loader and
 * adModel read and change the same list.
 */
class EvdaDorLoader(
    val netTypeAd: AdNetwork,
    val adFormat: AdFormat,
    val partnerUnitFormat: AdFormat,
    val id: String,
    val adCode: String,
    val appKeyId: String,
    val timeDelay: Long,
    val loadTimeout: Long,
    val retryDelay: Long,
    val cacheTime: Long,
    val configId: String,
    val enabled: Boolean,
    val adModel: AdModel,
    val listener: AdLoaderListener?,
    val partnerUnitType: PartnerUnitType,
    val tag: String?,
    val prebidConfig: PrebidConfig?
) : RejectListSource {
    init {
        DebugFlags.log("EvdaDor : $netTypeAd timeDelay = $timeDelay partnerUnitType = $partnerUnitType")
    }
    /**
     * Given to every network loader and StartApp object this class creates, so they all report
     * under this EvdaDor.
     */
    val reporter = EvdaDorReporter(this)
    /**
     * Read from adModel on each access rather than copied.
     */
    override val netName get() = adModel.netName
    override val rejectList get() = adModel.rejectList

    /** The mediation sources of this unit, if any; metrics report none as an empty list. */
    var mediation: Mediation? = null

    var lastLoadTime: Long = -1
    private var loader: AdBase? = null
    private var isLoading = false
    private var adRequest: AdRequest? = null

    /**
     * Looks the network up in NetworkRegistry. If there is no entry, the request fails through
     * failLoad, which adds configId to the reject list. Errors go to the listener carried by
     * adRequest, not to this class's listener field. This loader and its reporter are passed
     * along, so results report under this unit.
     */
    private fun loadWith(type: Network, adRequest: AdRequest) {
        NetworkRegistry[type]?.let {
            it.loadAd(id, partnerUnitFormat, adCode, appKeyId, timeDelay, loadTimeout, retryDelay, cacheTime, evdaDor = this, reporter = reporter, listener = adRequest.adLoaderListener)
        } ?: failLoad(adRequest)
    }

    /**
     * isLoad chooses between loading and showing only when a loader is already held. Without one,
     * both values run the same routing and differ only in logging and in the flag given to
     * NativeAdController.showAd.
     */
    fun loadAd(isLoad: Boolean, adRequest: AdRequest) {
        if (loader != null) {
            if (isLoad) {
                loader?.loadAd(adRequest)
            } else {
                loader?.showAd(isLoad, adRequest)
            }
        } else if (isLoad) {
            // Only type A looks at netTypeAd. For example, PREBID with netTypeAd ADMOB goes to
            // Network.Prebid, while BIDDING fails whatever the network.
            when (partnerUnitType) {
                // Of the type A networks, only DIRECT, ADMOB, MAX, StartApp and PREBID lead to a
                // load; every other value fails, including any not listed.
                PartnerUnitType.A -> when (netTypeAd) {
                    AdNetwork.DIRECT -> loadWith(Network.Direct, adRequest)
                    AdNetwork.ADMOB -> loadWith(Network.Google, adRequest)
                    AdNetwork.MAX -> loadWith(Network.AppLovin, adRequest)
                    AdNetwork.VUNGLE -> failLoad(adRequest)
                    AdNetwork.MINTEGRAL -> failLoad(adRequest)
                    AdNetwork.INMOBI -> failLoad(adRequest)
                    AdNetwork.OGURY -> failLoad(adRequest)
                    AdNetwork.YANDEX -> failLoad(adRequest)
                    // StartApp supports only the rewarded video and native formats, read from
                    // partnerUnitFormat rather than adFormat. Each call builds a fresh
                    // NativeAdController that this class does not keep.
                    AdNetwork.StartApp -> when (partnerUnitFormat) {
                        AdFormat.REWARDED_VIDEO -> {
                            // reporter and adUnitConfig are set before showAd, so the new controller
                            // reports through this EvdaDor.
                            NativeAdController(id, adCode, appKeyId, timeDelay, loadTimeout, retryDelay).run {
                                this.reporter = this@EvdaDorLoader.reporter
                                this.adUnitConfig = this@EvdaDorLoader
                                showAd(true, adRequest)
                            }
                        }
                        AdFormat.NATIVE -> {
                            NativeAdController(id, adCode, appKeyId, timeDelay, loadTimeout, retryDelay).run {
                                this.reporter = this@EvdaDorLoader.reporter
                                this.adUnitConfig = this@EvdaDorLoader
                                showAd(true, adRequest)
                            }
                        }
                        else -> failLoad(adRequest)
                    }
                    AdNetwork.APPODEAL -> failLoad(adRequest)
                    AdNetwork.META -> failLoad(adRequest)
                    AdNetwork.UNITY -> failLoad(adRequest)
                    AdNetwork.TIKTOK -> failLoad(adRequest)
                    AdNetwork.BIGO -> failLoad(adRequest)
                    AdNetwork.PREBID -> loadWith(Network.Prebid, adRequest)
                    else -> failLoad(adRequest)
                }
                PartnerUnitType.BIDDING -> failLoad(adRequest)
                PartnerUnitType.PREBID -> loadWith(Network.Prebid, adRequest)
                else -> failLoad(adRequest)
            }
        } else {
            // This is the show path with no loader held. It uses the same routing as above, so
            // registry networks still receive loadAd, and only StartApp controllers see the false
            // flag.
            DebugFlags.log("processLoadAd ${partnerUnitType}")
            DebugFlags.log("getRejectList of EvdaDor ${adModel.netName} : ${adModel.rejectList}")
            DebugFlags.log("[Adapter] handleLoadAd called - partnerUnitType: ${partnerUnitType} - netTypeAd: ${netTypeAd}")
            when (partnerUnitType) {
                PartnerUnitType.A -> when (netTypeAd) {
                    AdNetwork.DIRECT -> loadWith(Network.Direct, adRequest)
                    AdNetwork.ADMOB -> loadWith(Network.Google, adRequest)
                    AdNetwork.MAX -> loadWith(Network.AppLovin, adRequest)
                    AdNetwork.VUNGLE -> failLoad(adRequest)
                    AdNetwork.MINTEGRAL -> failLoad(adRequest)
                    AdNetwork.INMOBI -> failLoad(adRequest)
                    AdNetwork.OGURY -> failLoad(adRequest)
                    AdNetwork.YANDEX -> failLoad(adRequest)
                    AdNetwork.StartApp -> when (partnerUnitFormat) {
                        AdFormat.REWARDED_VIDEO -> {
                            NativeAdController(id, adCode, appKeyId, timeDelay, loadTimeout, retryDelay).run {
                                this.reporter = this@EvdaDorLoader.reporter
                                this.adUnitConfig = this@EvdaDorLoader
                                showAd(false, adRequest)
                            }
                        }
                        AdFormat.NATIVE -> {
                            NativeAdController(id, adCode, appKeyId, timeDelay, loadTimeout, retryDelay).run {
                                this.reporter = this@EvdaDorLoader.reporter
                                this.adUnitConfig = this@EvdaDorLoader
                                showAd(false, adRequest)
                            }
                        }
                        else -> failLoad(adRequest)
                    }
                    AdNetwork.APPODEAL -> failLoad(adRequest)
                    AdNetwork.META -> failLoad(adRequest)
                    AdNetwork.UNITY -> failLoad(adRequest)
                    AdNetwork.TIKTOK -> failLoad(adRequest)
                    AdNetwork.BIGO -> failLoad(adRequest)
                    AdNetwork.PREBID -> loadWith(Network.Prebid, adRequest)
                    else -> failLoad(adRequest)
                }
                PartnerUnitType.BIDDING -> failLoad(adRequest)
                PartnerUnitType.PREBID -> loadWith(Network.Prebid, adRequest)
                else -> failLoad(adRequest)
            }
        }
    }

    /**
     * Every failure reports NOT_SUPPORT_AD_FORMAT, including a network missing from
     * NetworkRegistry. configId goes into adModel's reject list, which the rejectList property
     * also exposes. Whether a repeated failure stores configId twice depends on the list's type.
     * If the request has no listener, the failure is only recorded.
     */
    fun failLoad(adRequest: AdRequest) {
        val errorCode = ErrorCode.NOT_SUPPORT_AD_FORMAT
        adModel.rejectList.add(configId)
        // The error carries the whole current list, not just this configId.
        errorCode.rejectList = adModel.rejectList
        adRequest.adLoaderListener?.onError(errorCode)
    }

    /**
     * Identity is netTypeAd, id, adFormat and partnerUnitType. adCode, the timings, configId and
     * enabled are ignored, so two loaders that differ only there are equal, and a set keeps just
     * one of them.
     */
    override fun equals(other: Any?): Boolean {
        return (other is EvdaDorLoader) && (other.netTypeAd == netTypeAd) && (other.id == id) && (other.adFormat == adFormat) && (other.partnerUnitType == partnerUnitType)
    }

    /**
     * Uses exactly the fields equals compares, combined with the usual multiply-by-31 step, so
     * equal loaders always hash alike.
     */
    override fun hashCode(): Int {
        var result = netTypeAd.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + adFormat.hashCode()
        result = 31 * result + partnerUnitType.hashCode()
        return result
    }
}

/*
 * Stand-in for a network's ad SDK (each network's SDK is outside code): register it in
 * utils.NetworkRegistry to have units of that network routed to it. It loads nothing and
 * answers the request's listener at once.
 */
package network

import evdador.AdFormat
import evdador.EvdaDorLoader
import evdador.EvdaDorReporter
import io.weldero.mobile.core.interfaces.AdLoaderListener

class StandInNetworkLoader : NetworkAdLoader {
    override fun loadAd(
        id: String,
        format: AdFormat,
        adCode: String,
        appKeyId: String,
        timeDelay: Long,
        loadTimeout: Long,
        retryDelay: Long,
        cacheTime: Long,
        evdaDor: EvdaDorLoader,
        reporter: EvdaDorReporter,
        listener: AdLoaderListener?
    ) {
        println("stand-in network loader: $format unit $id of ${evdaDor.netTypeAd}")
        // Calls onLoaded synchronously and ignores the ad code, delays, timeouts and reporter. A
        // load through it therefore never waits, retries or reports.
        listener?.onLoaded()
    }
}

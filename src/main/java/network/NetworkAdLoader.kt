/*
 * Contract for per-network loaders. Implementations are stored in NetworkRegistry, and each call
 * receives the unit's timing values together with the EvdaDorLoader and reporter the unit belongs
 * to.
 */
package network

import evdador.AdFormat
import evdador.EvdaDorLoader
import evdador.EvdaDorReporter
import io.weldero.mobile.core.interfaces.AdLoaderListener

/** Loads ads of one [Network] through that network's SDK; registered in utils.NetworkRegistry. */
interface NetworkAdLoader {
    fun loadAd(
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
    )
}

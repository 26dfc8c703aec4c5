/*
 * Maps each Network to its loader; get gives null for a network that was never registered.
 */
package utils

import network.Network
import network.NetworkAdLoader
import java.util.concurrent.ConcurrentHashMap

/** The loader of each network; the SDK registers none, the app registers those it bundles. */
object NetworkRegistry {
    private val loaders = ConcurrentHashMap<Network, NetworkAdLoader>()

    operator fun get(network: Network): NetworkAdLoader? = loaders[network]

    operator fun set(network: Network, loader: NetworkAdLoader) {
        // Registering again for the same network replaces its loader.
        loaders[network] = loader
    }
}

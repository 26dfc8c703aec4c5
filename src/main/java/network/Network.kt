/*
 * The networks a NetworkAdLoader can be registered for.
 */
package network

enum class Network { Direct, Google, AppLovin, Prebid }

/*
 * Tests how a unit's network and type decide which loader gets it, and how loaders are compared
 * for equality.
 */
package io.weldero.mobile.ads

import evdador.AdNetwork
import evdador.PartnerUnitType
import network.Network
import network.StandInNetworkLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.NetworkRegistry

@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    @Test
    fun unitOfARegisteredNetworkReachesItsLoader() {
        val context = initSdk()
        NetworkRegistry[Network.Direct] = StandInNetworkLoader()
        val calls = Calls()
        unit(markup(TITLE), "direct", network = AdNetwork.DIRECT).loadAd(true, request(context, calls))
        assertEquals(listOf("onLoaded"), calls.events)
    }

    @Test
    fun biddingUnroutedAndUnregisteredUnitsAreNotSupported() {
        val context = initSdk()
        // Bidding units, VUNGLE units with no route, and MAX units with no registered loader must
        // each fail with NOT_SUPPORT_AD_FORMAT naming their configId.
        for ((configId, unit) in listOf(
            "bidding" to unit(markup(TITLE), "bidding", type = PartnerUnitType.BIDDING),
            "vungle" to unit(markup(TITLE), "vungle", network = AdNetwork.VUNGLE),
            "max" to unit(markup(TITLE), "max", network = AdNetwork.MAX)
        )) {
            val calls = Calls()
            unit.loadAd(false, request(context, calls))
            assertEquals(listOf("NOT_SUPPORT_AD_FORMAT [$configId]"), calls.events)
        }
    }

    @Test
    fun equalLoadersShareAHash() {
        // The two units differ in configId and refresh yet must be equal with equal hashes.
        // Equality therefore cannot depend on those fields.
        val first = unit(markup(TITLE), "first", refresh = 1_000)
        val second = unit(markup(TITLE), "second")
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
    }
}

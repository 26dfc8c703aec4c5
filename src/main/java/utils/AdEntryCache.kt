/*
 * A process-wide list that threads may iterate while others add to it.
 */
package utils

import evdador.EvdaDorLoader
import java.util.concurrent.CopyOnWriteArrayList

/** Units already tracked elsewhere; their metrics are not reported again. */
object AdEntryCache {
    val entries: MutableList<EvdaDorLoader> = CopyOnWriteArrayList()
}

package utils

import ads.FrequencyRecord
import java.util.concurrent.ConcurrentHashMap

/** One frequency-record map per ad unit class, so every unit of a class sees the earlier shows. */
object AdConfigRegistry {
    private val records = ConcurrentHashMap<String, MutableMap<String, FrequencyRecord>>()

    /**
     * getOrPut on a ConcurrentHashMap only puts when the key is absent, so callers racing on a new
     * name get the same map.
     */
    fun load(name: String): MutableMap<String, FrequencyRecord> =
        records.getOrPut(name) { ConcurrentHashMap() }
}

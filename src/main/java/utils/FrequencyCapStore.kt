/*
 * Keeps capped-unit records in memory and mirrors them to the SDK preferences as one JSON string.
 * The lazy value reads that string back on first access, and save writes all of it again.
 */
package utils

import ads.FrequencyRecord
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The units capped by frequency, per ad source: unit id to its record. Read back on first use. */
object FrequencyCapStore {
    private const val KEY = "capped_units"

    /**
     * First access needs WeldeRoAd.init to have run. A missing key parses as "{}", which gives an
     * empty map.
     */
    val cappedUnits = lazy {
        val units = ConcurrentHashMap<String, MutableList<Pair<String, FrequencyRecord>>>()
        val saved = JSONObject(sdkPreferences().getString(KEY, null) ?: "{}")
        for (source in saved.keys()) {
            val array = saved.getJSONArray(source)
            units[source] = CopyOnWriteArrayList((0 until array.length()).map { i ->
                val unit = array.getJSONObject(i)
                // A saved unit that lacks any field makes getLong throw, and the lazy value then
                // fails.
                unit.getString("unitId") to FrequencyRecord(
                    unit.getLong("interval"),
                    unit.getLong("maxCount"),
                    unit.getLong("lastTime"),
                    unit.getLong("count")
                )
            })
        }
        units
    }

    fun save() {
        val saved = JSONObject()
        cappedUnits.value.forEach { (source, units) ->
            saved.put(source, JSONArray(units.map { (unitId, record) ->
                JSONObject()
                    .put("unitId", unitId)
                    .put("interval", record.interval)
                    .put("maxCount", record.maxCount)
                    .put("lastTime", record.lastTime)
                    .put("count", record.count)
            }))
        }
        // Writes, for example,
        // {"source-capped":[{"unitId":"capped","interval":60000,"maxCount":1,"lastTime":5000,"count":1}]};
        // apply finishes the disk write in the background.
        sdkPreferences().edit().putString(KEY, saved.toString()).apply()
    }
}

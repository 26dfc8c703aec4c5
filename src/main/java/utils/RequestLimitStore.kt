/*
 * Holds each source's request limit in memory and mirrors it to the SDK preferences as one JSON
 * object. The object is read back lazily on first access and rewritten whole by save.
 */
package utils

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** At most [maxCount] requests per [period] ms; [count] of them made since [periodStart]. */
class RequestLimit(val period: Long, val maxCount: Long, var periodStart: Long, var count: Long)

/** The request limit of each ad source. Read back on first use. */
object RequestLimitStore {
    private const val KEY = "request_limits"

    /**
     * First access needs WeldeRoAd.init to have run; with nothing saved, the map starts empty.
     */
    val limits = lazy {
        val limits = ConcurrentHashMap<String, RequestLimit>()
        val saved = JSONObject(sdkPreferences().getString(KEY, null) ?: "{}")
        for (source in saved.keys()) {
            val limit = saved.getJSONObject(source)
            // A saved limit that lacks any field makes getLong throw.
            limits[source] = RequestLimit(
                limit.getLong("period"),
                limit.getLong("maxCount"),
                limit.getLong("periodStart"),
                limit.getLong("count")
            )
        }
        limits
    }

    /**
     * Writes, for example,
     * {"source-rollover":{"period":60000,"maxCount":2,"periodStart":5000,"count":1}}; apply
     * finishes the disk write in the background.
     */
    fun save() {
        val saved = JSONObject()
        limits.value.forEach { (source, limit) ->
            saved.put(
                source, JSONObject()
                    .put("period", limit.period)
                    .put("maxCount", limit.maxCount)
                    .put("periodStart", limit.periodStart)
                    .put("count", limit.count)
            )
        }
        sdkPreferences().edit().putString(KEY, saved.toString()).apply()
    }
}

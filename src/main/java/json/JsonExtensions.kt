/*
 * Reads a string field leniently, returning null for a missing key, a JSON null, or any exception
 * from getString.
 */
package json

import org.json.JSONObject

fun JSONObject.getStringOrNull(key: String): String? {
    return try {
        if (!has(key)) {
            null
        } else if (isNull(key)) {
            null
        } else {
            getString(key)
        }
    } catch (e: Exception) {
        null
    }
}

/*
 * Forwards debug messages to DebugFlags.log.
 */
package utils

object LogUtil {
    fun logDebug(msg: String) = DebugFlags.log(msg)
}

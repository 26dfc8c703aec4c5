/*
 * A process-wide, thread-safe map of pending refresh futures.
 */
package utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future

/** The pending refresh of each unit, by unit id (or partnerId). */
object RefreshTasks {
    val tasks = ConcurrentHashMap<String, Future<*>>()
}

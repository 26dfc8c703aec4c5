/*
 * Wraps a Runnable and passes run straight through.
 */
package utils

/** A scheduled refresh, with the load time of its unit when it was scheduled. */
class DelayedRunnable(val lastLoadTime: Long, private val runnable: Runnable) : Runnable {
    override fun run() = runnable.run()
}

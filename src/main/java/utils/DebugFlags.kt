package utils

import android.util.Log

/** Switches for the SDK's debug output. */
object DebugFlags {
    /**
     * Volatile so that a switch set on one thread is seen by loggers on other threads.
     */
    @Volatile
    var debugMode = false

    @Volatile
    var logEnabled = false

    /** Stays false: ads come from their markup, never from the built-in block. */
    const val MOCK_ADM = false

    /** Logs [msg] when either switch is on. */
    fun log(msg: String) {
        if (debugMode || logEnabled) {
            // Every SDK message shares one log tag.
            Log.d("TQC-3", msg)
        }
    }
}

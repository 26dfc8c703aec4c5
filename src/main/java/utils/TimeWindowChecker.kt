package utils

import java.util.Calendar

object TimeWindowChecker {
    /**
     * Whether [now] falls in the daily window [timeKey], "HH:mm-HH:mm" in local time; a window
     * whose end is before its start runs past midnight.
     */
    fun isWithin(timeKey: String, now: Long): Boolean {
        // Each side becomes minutes of the day, so "22:00-06:00" gives start 1320 and end 360. A
        // malformed key throws.
        val (start, end) = timeKey.split("-").map { time ->
            time.trim().split(":").let { it[0].toInt() * 60 + it[1].toInt() }
        }
        val calendar = Calendar.getInstance().apply { timeInMillis = now }
        val minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        // The end is excluded, so "08:00-12:00" at 12:00 is outside. A window whose start equals
        // its end never matches.
        return if (start <= end) minute in start until end else minute >= start || minute < end
    }
}

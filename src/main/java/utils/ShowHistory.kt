package utils

/** How many ads of each class were shown, and when the latest was. */
object ShowHistory {
    /**
     * Synchronized so that two calls can't both read the same count and lose a show; apply updates
     * the in-memory value at once.
     */
    @Synchronized
    fun record(adName: String) {
        val preferences = sdkPreferences()
        preferences.edit()
            .putInt("shows_$adName", preferences.getInt("shows_$adName", 0) + 1)
            .putLong("last_show_$adName", System.currentTimeMillis())
            .apply()
    }
}

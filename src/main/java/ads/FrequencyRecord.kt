package ads

/**
 * Impressions of one unit: the cap it was counted under ([interval] ms, [maxCount] shows), the
 * time of its latest change and the impressions shown since.
 */
data class FrequencyRecord(
    val interval: Long,
    val maxCount: Long,
    val lastTime: Long,
    val count: Long
)

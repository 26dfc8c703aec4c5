package tracking

/** What a metric says of one unit. */
data class MetricEvent(
    val sdkVersion: String,
    val netType: String,
    val adUnit: String,
    val partnerId: String,
    val deviceInfo: String,
    val format: String,
    val appId: String,
    val sessionId: String,
    val configId: String,
    val sources: List<String>
)

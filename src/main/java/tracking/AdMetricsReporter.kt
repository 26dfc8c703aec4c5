/*
 * Sends one JSON metric per call as a fire-and-forget POST, so callers never wait and never see a
 * failure.
 */
package tracking

import io.weldero.mobile.core.api.WeldeRoAd
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import utils.DebugFlags
import java.net.HttpURLConnection
import java.net.URL

object AdMetricsReporter {
    /** POSTs [event] and [metric] as JSON to [WeldeRoAd.metricsEndpoint], in the background. */
    fun report(event: AdEvent, metric: MetricEvent) {
        // Without an endpoint, nothing is built or sent.
        val endpoint = WeldeRoAd.metricsEndpoint ?: return
        // The body is built on the caller's thread, so it holds the metric as it was when report
        // was called.
        val body = JSONObject()
            .put("event", event.name)
            .put("sdkVersion", metric.sdkVersion)
            .put("netType", metric.netType)
            .put("adUnit", metric.adUnit)
            .put("partnerId", metric.partnerId)
            .put("deviceInfo", metric.deviceInfo)
            .put("format", metric.format)
            .put("appId", metric.appId)
            .put("sessionId", metric.sessionId)
            .put("configId", metric.configId)
            .put("sources", JSONArray(metric.sources))
            .toString()
        WeldeRoAd.workerScope.launch {
            try {
                val connection = URL(endpoint).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
                // Reading responseCode makes the request complete, and the code is logged with the
                // event.
                DebugFlags.log("metric ${event.name} sent: ${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                // Network and IO errors are only logged, and the metric is not retried.
                DebugFlags.log("metric ${event.name} not sent: $e")
            }
        }
    }
}

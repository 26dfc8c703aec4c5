/*
 * Stand-in for the metrics server, which can't be had: a collector on loopback that prints and
 * keeps each metric POSTed to it. Point WeldeRoAd.metricsEndpoint at [url].
 */
package tracking

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class MetricsCollector : AutoCloseable {
    val received: MutableList<JSONObject> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${server.address.hostString}:${server.address.port}/metrics"

    init {
        server.createContext("/metrics") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            println("collector received: $body")
            received.add(JSONObject(body))
            // Every request under /metrics gets a 204 with no body (length -1), so the SDK never
            // sees a server error from this collector.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}

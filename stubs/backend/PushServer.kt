/*
 * Stand-in for the push service's legacy send endpoint (fcm.googleapis.com/fcm/send), which the
 * Notifications module probes to see whether push messaging is reachable. It holds no server keys,
 * so like that endpoint it refuses every send with 401; other methods get 405.
 */
package backend

import com.sun.net.httpserver.HttpServer

object PushServer {
    const val PATH = "/fcm/send"

    /** Adds the send endpoint at [PATH] to [server]. */
    fun register(server: HttpServer) {
        server.createContext(PATH) { exchange ->
            exchange.requestBody.use { it.readBytes() }
            exchange.sendResponseHeaders(if (exchange.requestMethod == "POST") 401 else 405, -1)
            exchange.close()
        }
    }
}

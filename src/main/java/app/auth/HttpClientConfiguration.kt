/*
 * Holds HTTP client settings; Default uses a ten-second request timeout.
 */
package app.auth

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Configuration for HTTP clients.
 */
data class HttpClientConfiguration(
    val requestTimeout: Duration = 10.seconds
) {

    companion object {
        val Default = HttpClientConfiguration()
    }
}

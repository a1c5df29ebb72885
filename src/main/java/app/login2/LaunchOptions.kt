/*
 * Classifies an incoming URL as Internal when its scheme equals the configured custom scheme and
 * its host equals the Reporting product value, and as External otherwise.
 */
package app.login2

import app.auth.AppConfig
import com.nordebex.core.ProductType
import java.net.URI

internal data class LaunchOptions(val url: String, val kind: LaunchKind) {
    companion object {
        fun parse(url: String): LaunchOptions? = try {
            val incoming = URI(url)
            if (AppConfig.shared.storage.env.customUrlScheme == incoming.scheme && ProductType.Reporting.value == incoming.host)
                LaunchOptions(url, LaunchKind.Internal)
            else
                LaunchOptions(url, LaunchKind.External)
        } catch (e: Exception) {
            // URLs that URI cannot parse give null.
            null
        }
    }
}

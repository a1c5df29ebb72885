/*
 * Stamps each outgoing Apollo HTTP request with an app id header and a fresh request id, plus the
 * role id when one is set. Non-Store builds also get a debug flag and an optional service version.
 * ApolloManager's setters write the two mutable fields, and the next request reads them.
 */
package apollo.support

import app.auth.AppConfig
import com.apollographql.apollo3.api.http.HttpRequest
import com.apollographql.apollo3.api.http.HttpResponse
import com.apollographql.apollo3.network.http.HttpInterceptor
import com.apollographql.apollo3.network.http.HttpInterceptorChain
import com.nordebex.core.ReleaseChannel
import com.nordebex.util.DeviceInfo
import java.util.UUID

/**
 * Injects the necessary headers for all Apollo requests
 */
class HeaderInterceptor() : HttpInterceptor {
    companion object {
        /**
         * Computed once, when the companion is first used, so later changes to the app name or
         * version are not picked up.
         */
        private val appId = AppConfig.shared.storage.appInfo.name + "-" + DeviceInfo.shared.versionName
    }

    var activeRoleId: String? = null
    var serviceVersion: String? = null

    override suspend fun intercept(request: HttpRequest, chain: HttpInterceptorChain): HttpResponse {
        val builder = request.newBuilder()
        activeRoleId?.let { builder.addHeader("x-zalbetia-active-role-id", it) }
        builder.addHeader("x-zalbetia-app-id", appId)
        // A new UUID on each call, so every pass through this interceptor carries a distinct id.
        builder.addHeader("x-zalbetia-rpc-request-id", UUID.randomUUID().toString())

        if (AppConfig.shared.storage.env.buildEnv != ReleaseChannel.Store) {
            // debug header for non-Store builds
            builder.addHeader("x-zalbetia-reporting-debug", "true")

            // optional service version override, sent only when not blank
            serviceVersion?.let { version ->
                if (version.isNotBlank()) {
                    builder.addHeader("x-zalbetia-service-version", version)
                }
            }
        }

        return chain.proceed(request = builder.build())
    }
}

package apollo.support

import com.apollographql.apollo3.api.http.HttpRequest
import com.apollographql.apollo3.api.http.HttpResponse
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.network.http.HttpInterceptor
import com.apollographql.apollo3.network.http.HttpInterceptorChain
import okhttp3.HttpUrl

/**
 * Intercepts Apollo requests and rewrites the URL based on the request's service
 */
class EndpointInterceptor() : HttpInterceptor {
    /**
     * Shared by both clients, so changing it redirects later requests of either service.
     */
    var baseUrl: HttpUrl? = null
    var useWebApp: Boolean = false

    /**
     * Builds the full URL for a given service by appending path segments
     * @param kind the type of service the request is being sent to
     *
     * @return [HttpUrl] to which the request should be sent
     */
    private fun buildUrl(kind: ServiceKind): HttpUrl {
        // setBaseUrl must be called before the first request; until then every call fails here.
        val base = baseUrl ?: throw ApolloException("Base URL of the endpoint not set")
        val url = base.newBuilder()

        when (kind) {
            // comp service
            ServiceKind.CompService -> {
                // Only the Comp service honours useWebApp: it appends
                // "web-app-api/reporting-mobile/graphql" or "api-comp/reporting-mobile/graphql" to
                // the base path.
                url.addPathSegment(if (useWebApp) "web-app-api" else "api-comp")
                url.addPathSegments("reporting-mobile/graphql")
            }
            // query-api endpoint
            ServiceKind.QueryApi -> url.addPathSegments("api-comp/reporting-mobile/query")
            // if the endpoint is unknown then don't make any changes
            else -> {}
        }

        return url.build()
    }

    /**
     * request.url is the service name ApolloManager passes as serverUrl, so it must exactly match
     * a ServiceKind name.
     */
    override suspend fun intercept(request: HttpRequest, chain: HttpInterceptorChain): HttpResponse {
        // the request URL holds the name of the service set when the client was built
        val serviceKind = ServiceKind.values().find { it.name == request.url }
            ?: throw ApolloException("Unknown GraphQL Service")
        // rebuild request with new URL for the given service
        val modifiedRequest = request.newBuilder(url = buildUrl(serviceKind).toString())
            .build()

        return chain.proceed(modifiedRequest)
    }
}

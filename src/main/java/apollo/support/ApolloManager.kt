package apollo.support

import app.auth.AESCipherResultParser
import app.auth.FileContainer
import app.auth.LogoutScope
import app.graphql.scalar.JsonType
import app.logging.AppLogger
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.cache.normalized.api.MemoryCacheFactory
import com.apollographql.apollo3.cache.normalized.api.NormalizedCacheFactory
import com.apollographql.apollo3.cache.normalized.apolloStore
import com.apollographql.apollo3.cache.normalized.normalizedCache
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.network.okHttpClient
import com.nordebex.PinnedOkHttpClientFactory
import com.nordebex.core.AESCipherKey
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/**
 * Encapsulates all setup and configuration needed to communicate with GraphQL servers
 */
class ApolloManager(
    cache: NormalizedCacheFactory,
    client: OkHttpClient
) {
    // logs a warning until an action is set
    private var refreshTokenAction: suspend (forceRefresh: Boolean) -> String? = {
        AppLogger.logWarning("ApolloManager: refresh token action not set up")
        null
    }

    /**
     * One instance of each serves both clients, so the setters below change Comp and Query-API
     * requests alike.
     */
    private val endpointInterceptor = EndpointInterceptor()
    private val headerInterceptor = HeaderInterceptor()

    /**
     * The lambda reads refreshTokenAction on each call, so an action set later is still used; 401
     * retries pass true to force a refresh.
     */
    private val interceptors = listOf<RetryOnErrorInterceptor>(
        RetryOnErrorInterceptor(refreshTokenAction = { refreshTokenAction(true) })
    )

    /**
     * AuthInterceptor passes false for the routine per-request token; until an action is set it
     * gets null and every request fails.
     */
    private val httpInterceptors = listOf<com.apollographql.apollo3.network.http.HttpInterceptor>(
        AuthInterceptor { refreshTokenAction(false) },
        headerInterceptor,
        endpointInterceptor
    )

    /**
     * The GraphQL client for the Comp service.
     */
    val service: ApolloClient = service(interceptors, httpInterceptors, cache, client, ServiceKind.CompService)

    /**
     * The GraphQL client for the Query-API service.
     */
    val queryService: ApolloClient = service(interceptors, httpInterceptors, cache, client, ServiceKind.QueryApi)

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of memory cache, backed by an encrypted file cache in
     * the "apollo" subdirectory.
     */
    constructor() : this(
        MemoryCacheFactory(maxSizeBytes = 10 * 1024 * 1024)
            .chain(
                EncryptedFileCacheFactory(
                    FileContainer.resolveContainer(LogoutScope.Global(true)).createSubdirectory("apollo", true),
                    AESCipherKey.getKey(),
                    AESCipherResultParser()
                )
            ), PinnedOkHttpClientFactory.getDefaultClient()
    )

    /**
     * clear local cache for all Apollo services
     */
    fun clearCaches() {
        service.apolloStore.clearAll()
        queryService.apolloStore.clearAll()
    }

    /**
     * Sets the role id to include in requests
     */
    fun setRoleId(roleId: String) {
        headerInterceptor.activeRoleId = roleId
    }

    /**
     * Sets the base URL all the requests will be made to
     * from interceptor it will be adjusted to the GraphQL service path required by the query
     */
    fun setBaseUrl(baseURL: HttpUrl) {
        endpointInterceptor.baseUrl = baseURL
    }

    /**
     * Sets the version of the query-api to use
     */
    fun setServiceVersionOverride(override: String) {
        headerInterceptor.serviceVersion = override
    }

    /**
     * Sets the function to call when the auth token needs to be refreshed
     */
    fun setRefreshTokenAction(action: suspend (Boolean) -> String?) {
        // The Boolean asks for a forced refresh; the retry interceptor discards the returned
        // token, because AuthInterceptor fetches one again on the next attempt.
        refreshTokenAction = action
    }

    /**
     * Sets whether Comp service requests use the web app API path
     */
    fun setWebAppEnabled(enabled: Boolean) {
        endpointInterceptor.useWebApp = enabled
    }

    companion object {
        /**
         * Creates an instance of the client with the necessary configurations and all the interceptors
         */
        private fun service(
            interceptors: List<ApolloInterceptor>,
            httpInterceptors: List<com.apollographql.apollo3.network.http.HttpInterceptor>,
            cache: NormalizedCacheFactory,
            client: OkHttpClient,
            serviceType: ServiceKind
        ): ApolloClient {
            // Interceptors run in the order added: the two before the retry interceptor see an
            // operation once with its retries inside, while LoggingMetricInterceptor sees each
            // attempt.
            val builder = ApolloClient.Builder()
                .addInterceptor(DefaultApolloLogger)
                .addInterceptor(GraphqlResponseMetricLoggingInterceptor)
                .addInterceptors(interceptors)
                .addInterceptor(LoggingMetricInterceptor())
                .apply {
                    httpInterceptors.forEach { interceptor -> this.addHttpInterceptor(interceptor) }
                    addCustomScalarAdapter(JsonType.type, MapAdapter)
                    okHttpClient(client)
                    normalizedCache(cache)
                    // the service name stands in for the URL until the endpoint interceptor rewrites it
                    serverUrl(serviceType.name)
                }

            return builder.build()
        }
    }
}

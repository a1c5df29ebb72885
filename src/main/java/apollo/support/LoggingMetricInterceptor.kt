/*
 * Times each GraphQL query or mutation from collection of its response flow until each error-free
 * response arrives, and logs metrics from the response extensions. The flow builds an event name
 * and starts a timer, then relays the chain's responses. For each response it logs the client
 * duration, the server-reported duration and slow backend API calls.
 */
package apollo.support

import app.logging.AppLogger
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach

/**
 * Interceptor to record the duration of GraphQL query and
 * mutation execution from request to response.
 */
class LoggingMetricInterceptor(
    private val timeSource: TimeSource = TimeSource.Monotonic,
) : ApolloInterceptor {
    override fun <D : Operation.Data> intercept(
        request: ApolloRequest<D>,
        chain: ApolloInterceptorChain,
    ): Flow<ApolloResponse<D>> = flow {
        val operation = request.operation
        // Any other operation kind, such as a subscription, throws when the flow is collected.
        val operationKind = when (operation) {
            is Query<*> -> "Query"
            is Mutation<*> -> "Mutation"
            else -> error("impossible")
        }
        // Capitalizes only the first character, so a query named getUser gives the event
        // frGraphqlQueryGetUser.
        val operationName = operation.name().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }
        val eventName = "frGraphql$operationKind$operationName"
        // The mark is taken before proceeding, so elapsed time covers the whole downstream chain
        // up to each response.
        val mark = timeSource.markNow()
        AppLogger.startEvent(eventName)

        emitAll(
            chain.proceed(request).onEach { response ->
                // Don't log errors as metrics.
                if (response.hasErrors()) {
                    // A response with GraphQL errors skips the end event and every metric below.
                    return@onEach
                }
                AppLogger.endEvent(eventName)
                // Only durations over 500 ms are logged: 480 ms is dropped, and 620 ms is logged
                // as 620.
                mark.elapsedNow()
                    .takeIf { it > 500.milliseconds }
                    ?.let { duration ->
                        AppLogger.logMetric(
                            label = "ApolloClient",
                            name = eventName,
                            durationMs = duration.inWholeMilliseconds,
                        )
                    }
                response.logMetrics()
                response.logApiCalls()
            }
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun ApolloResponse<*>.logMetrics() {
        // All four keys must be present with these exact types, or nothing is logged; a durationMs
        // that is numeric but not an Int is skipped.
        val metrics = (extensions["metrics"] as? Map<String, Any?>) ?: return
        val serverDuration = metrics["durationMs"] as? Int ?: return
        val operation = metrics["operation"] as? String ?: return
        val operationName = metrics["operationName"] as? String ?: return
        AppLogger.logMetric(
            label = "ApolloServer",
            name = "$operation $operationName",
            durationMs = serverDuration.toLong(),
        )
    }

    // Logs backend API calls that took at least one second, named by their API path.
    private fun ApolloResponse<*>.logApiCalls() {
        (extensions["apiCallsLog"] as? List<*>)
            ?.filterIsInstance<Map<*, *>>()
            ?.forEach { apiCallEntry ->
                val duration = (apiCallEntry["durationMs"] as? Int)
                    ?.takeIf { it >= 1000 }
                    ?: return@forEach
                // The name is the regex match, so a url ending in /apis/user-v2/profile?id=3 logs
                // as /apis/user-v2/profile; entries whose url has no match are skipped.
                val name = (apiCallEntry["url"] as? String)
                    ?.let { url -> apiPathRegex.find(url)?.value }
                    ?: return@forEach
                AppLogger.logMetric(
                    label = "ApolloServer",
                    name = name,
                    durationMs = duration.toLong(),
                )
            }
    }

    companion object {
        private val apiPathRegex = Regex("/apis/[\\w\\-.]+[^#?\\s]+")
    }
}

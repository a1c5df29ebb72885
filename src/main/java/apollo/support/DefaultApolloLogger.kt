/*
 * Wraps the response flow of each operation passing through this interceptor with debug logs at
 * start and on normal completion or cancellation, and an error log carrying the cause when the
 * flow fails. The operation name is read once per request and reused in each message.
 */
package apollo.support

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import app.logging.AppLogger
import java.util.concurrent.CancellationException

@Suppress("UNCHECKED_CAST")
internal object DefaultApolloLogger : ApolloInterceptor {

    override fun <D : Operation.Data> intercept(
        request: ApolloRequest<D>,
        chain: ApolloInterceptorChain
    ): Flow<ApolloResponse<D>> {
        val operationName = request.operation.name()

        return chain.proceed(request)
            .onStart { AppLogger.logDebug("Apollo operation start: $operationName") }
            .onCompletion { cause ->
                when {
                    cause == null -> AppLogger.logDebug("Apollo operation success: $operationName")
                    // Cancellation is checked before the general branch, so it is logged at debug
                    // level instead of as a failure.
                    cause is CancellationException -> AppLogger.logDebug("Apollo operation cancelled: $operationName")
                    else -> AppLogger.logError("Apollo operation failure: $operationName", cause)
                }
            }
    }

}

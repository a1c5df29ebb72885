package apollo.support

import app.logging.AppLogger
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration.Companion.seconds

class RetryOnErrorInterceptor(
    private val maxRetries: Int = 2,
    private val refreshTokenAction: suspend () -> String?
) : ApolloInterceptor {
    override fun <D : Operation.Data> intercept(request: ApolloRequest<D>, chain: ApolloInterceptorChain): Flow<ApolloResponse<D>> {
        return flow {
            var retryCount = 0
            var emitted = false
            while (true) {
                try {
                    val responses = chain.proceed(request)
                    responses.collect { emitted = true; emit(it) }
                    break
                } catch (e: Exception) {
                    // Allows up to maxRetries retries, so three attempts by default. A 401 retries
                    // at once after a forced token refresh; other errors wait 0.05 + 0.05 * (2 shl
                    // retryCount) seconds, which is 0.15 s and then 0.25 s. Once a response has
                    // gone downstream, an error (the collector's own among them) is not retried.
                    if (retryCount < maxRetries && !emitted) {
                        AppLogger.logDebug(
                            """
                                Retrying Apollo network operation
                                > operationName=${request.operation.name()}
                                > retry number: ${retryCount + 1}
                                > error: $e
                            """.trimIndent()
                        )
                        // refresh the token on 401, otherwise back off before retrying; a query's
                        // 401 arrives as the cause of the normalized cache's composite exception
                        when {
                            (e as? ApolloHttpException ?: e.cause as? ApolloHttpException)?.statusCode == 401 -> {
                                // A null token ends the operation with the 401 as cause instead of
                                // retrying.
                                refreshTokenAction() ?: throw ApolloException("Failed to force token refresh", e)
                            }
                            else -> delay((0.05 + (0.05 * (2 shl retryCount))).seconds)

                        }
                        retryCount++
                    } else {
                        // After the last retry, or after a response went downstream, the original
                        // exception is rethrown unchanged.
                        throw e
                    }
                }
            }
        }
    }

}

/*
 * Gives implementers a default client from PinnedOkHttpClientFactory and a suspending send that
 * retries a failed call, returning the first response or an error from the failed attempts.
 */
package app.auth

import app.bridge.awaitResponse
import app.coroutines.rethrowIfCancelled
import app.logging.AppLogger
import com.nordebex.PinnedOkHttpClientFactory
import com.nordebex.util.CompositeException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

public interface Networking {

    public val httpClient: OkHttpClient
        get() = PinnedOkHttpClientFactory.getDefaultClient()

    public suspend fun send(request: Request, maxRetries: Int = 0): Result<Response> {
        val conditionRequestErrors = mutableListOf<Throwable>()
        // Runs maxRetries + 1 attempts, so maxRetries 2 gives three tries; a success leaves send
        // at once through the non-local return.
        repeat(maxRetries + 1) { tryNum ->
            runCatching { httpClient.newCall(request).awaitResponse() }
                .rethrowIfCancelled()
                .fold(
                    onSuccess = { return Result.success(it) },
                    onFailure = {
                        AppLogger.logWarning("Exception in http request ${request.url}, remaining retries: ${maxRetries - tryNum}")
                        conditionRequestErrors.add(it)
                    }
                )
        }

        // After every attempt fails, the last error is returned; the composite is reached only
        // when no attempt ran, as with a negative maxRetries.
        return Result.failure(
            conditionRequestErrors.lastOrNull() ?: CompositeException(
                "Request failed after $maxRetries retries",
                conditionRequestErrors
            )
        )
    }
}

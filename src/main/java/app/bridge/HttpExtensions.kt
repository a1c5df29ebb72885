/*
 * Extensions that build OkHttp URLs with pre-encoded query values, turn OkHttp's callback-based
 * Call into a suspending call, apply a configured call timeout, and split a URL's raw query into
 * key/value pairs. Query values go through Uri.encode with commas left as they are. They are then
 * added as already encoded, so OkHttp does not encode them a second time.
 */
package app.bridge

import android.net.Uri
import app.auth.HttpClientConfiguration
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Response

fun HttpUrl.Builder.addEncodedParam(
    k: String,
    v: String,
): HttpUrl.Builder = addEncodedQueryParameter(
    k,
    v.encodePreserveCommas(),
)

fun HttpUrl.Builder.addQueryParams(queryParams: Map<String, String>): HttpUrl.Builder = apply {
    queryParams.forEach { addEncodedParam(it.key, it.value) }
}

private fun String.encodePreserveCommas(): String = Uri.encode(this, ",")

/**
 * Cancelling the coroutine cancels the HTTP call. A network failure resumes with the IOException.
 * Any response, including error status codes, resumes normally, and the caller is left to close
 * it.
 */
suspend fun Call.awaitResponse(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation {
        cancel()
    }
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response)
        }
    })
}

fun OkHttpClient.Builder.setCallTimeout(timeout: Duration): OkHttpClient.Builder = callTimeout(
    timeout.inWholeMilliseconds,
    TimeUnit.MILLISECONDS,
)

fun OkHttpClient.Builder.applyConfiguration(configuration: HttpClientConfiguration): OkHttpClient.Builder = apply {
    setCallTimeout(configuration.requestTimeout)
}

private val QueryPairParser: (String) -> Pair<String, String> = { pair ->
    val parts = pair.split("=", limit = 2)
    parts.first() to parts.getOrElse(1) { "" }
}

/**
 * Only the first "=" splits a pair, so "a=b=c" gives ("a", "b=c"). A segment without "=" gets an
 * empty value, and a URL with no query still yields one pair.
 */
fun HttpUrl.parseQueryPairs(): Sequence<Pair<String, String>> = (query ?: "")
    .split("&")
    .asSequence()
    .map(QueryPairParser)

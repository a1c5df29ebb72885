/*
 * Points an Apollo client builder at a single OkHttpClient for both HTTP and WebSocket traffic,
 * and converts Apollo headers into OkHttp headers.
 */
package network

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.http.HttpHeader
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.apollographql.apollo3.network.ws.DefaultWebSocketEngine
import okhttp3.Headers
import okhttp3.OkHttpClient

fun ApolloClient.Builder.addClientInterceptors(okHttpClient: OkHttpClient): ApolloClient.Builder {
    // Both engines are built from the same client, so its configuration serves both transports.
    httpEngine(DefaultHttpEngine(okHttpClient))
    webSocketEngine(DefaultWebSocketEngine(okHttpClient))
    return this
}

fun List<HttpHeader>.toHeaders(): Headers {
    val builder = Headers.Builder()
    // add appends, so repeated names are all kept. An empty list gives empty Headers.
    forEach { builder.add(it.name, it.value) }
    return builder.build()
}

/*
 * Passes every response through unchanged while copying server metrics from the response
 * extensions into the logging context. Responses with errors or empty extensions are skipped, as
 * are those whose "metrics" entry is not a map.
 */
package apollo.support

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import app.logging.AppLogger

object GraphqlResponseMetricLoggingInterceptor : ApolloInterceptor {

    override fun <D : Operation.Data> intercept(
        request: ApolloRequest<D>,
        chain: ApolloInterceptorChain
    ): Flow<ApolloResponse<D>> {
      return chain.proceed(request)
          .onEach { response ->
              if (response.hasErrors() || response.extensions.isEmpty()) return@onEach

              @Suppress("UNCHECKED_CAST")
              (response.extensions["metrics"] as? Map<String, Any>)?.let { metrics ->
                  val metricMap = buildMap {
                      put("userHash", metrics["userHash"] as? String ?: "")
                      // The logged key csNode is filled from the server field csNodeTaskId.
                      put("csNode", metrics["csNodeTaskId"] as? String ?: "")
                      put("csVersion", metrics["csVersion"] as? String ?: "")
                      put("expressNode", metrics["expressNode"] as? String ?: "")
                      put("expressVersion", metrics["expressVersion"] as? String ?: "")

                      val tracking = response.extensions["tracking"] as? Map<String, Any>
                      put("requestId", tracking?.get("requestId") as? String ?: "")
                  }

                  AppLogger.addContext(metricMap)
              }
          }
    }

}

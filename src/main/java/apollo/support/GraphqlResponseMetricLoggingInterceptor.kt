package apollo.support

import h4.e_2
import h4.f_2
import h4.o0_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import app.logging.AppLogger
import app.interceptor.a_2
import app.interceptor.b_2

object GraphqlResponseMetricLoggingInterceptor : a_2 {

    override fun <D : o0_2.a_2> a(
        request: e_2<D>,
        chain: b_2
    ): Flow<f_2<D>> {
      // Responses pass through unchanged. The only effect is adding log context.
      return chain.a(request)
          .onEach { response ->
              if (response.b() || response.e.isEmpty()) return@onEach

              @Suppress("UNCHECKED_CAST")
              (response.e["metrics"] as? Map<String, Any>)?.let { metrics ->
                  val metricMap = buildMap {
                      // Missing or non-string fields become "", so every context key is always
                      // present.
                      put("userHash", metrics["userHash"] as? String ?: "")
                      put("csNode", metrics["csNodeTaskId"] as? String ?: "")
                      put("csVersion", metrics["csVersion"] as? String ?: "")
                      put("expressNode", metrics["expressNode"] as? String ?: "")
                      put("expressVersion", metrics["expressVersion"] as? String ?: "")

                      // requestId comes from the "tracking" map, not from "metrics".
                      val tracking = response.e["tracking"] as? Map<String, Any>
                      put("requestId", tracking?.get("requestId") as? String ?: "")
                  }

                  AppLogger.addContext(metricMap)
              }
          }
    }

}

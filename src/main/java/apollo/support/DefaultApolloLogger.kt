package apollo.support

import h4.e_2
import h4.f_2
import h4.o0_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import app.logging.AppLogger
import app.interceptor.a_2
import app.interceptor.b_2
import java.util.concurrent.CancellationException

@Suppress("UNCHECKED_CAST")
private object DefaultApolloLogger : a_2 {

    override fun <D : o0_2.a_2> a(
        request: e_2<D>,
        chain: b_2
    ): Flow<f_2<D>> {
        // Name is read once, so all three log lines for this operation use the same name.
        val operationName = request.f().name()

        return chain.a(request)
            .onStart { AppLogger.logDebug("Apollo operation start: $operationName") }
            .onCompletion { cause ->
                when {
                    // A null cause means the flow completed normally.
                    cause == null -> AppLogger.logDebug("Apollo operation success: $operationName")
                    // Cancellation is logged as debug rather than error, so only real failures
                    // reach logError.
                    cause is CancellationException -> AppLogger.logDebug("Apollo operation cancelled: $operationName")
                    else -> AppLogger.logError("Apollo operation failure: $operationName", cause)
                }
            }
    }

}

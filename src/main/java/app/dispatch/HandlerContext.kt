package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel

/**
 * Dispatches onto the thread of [handler]; its immediate form runs in place when already there.
 */
internal class HandlerContext private constructor(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean,
) : MainDispatcher() {
    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    override val immediate: HandlerContext by lazy {
        if (invokeImmediately) this else HandlerContext(handler, name, true)
    }

    override fun immediate(): MainDispatcher = immediate

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) context.cancel(CancellationException("Handler is closed, $block not run"))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        if (handler.postDelayed(block, timeMillis.coerceAtMost(Long.MAX_VALUE / 2))) {
            continuation.invokeOnCancellation { handler.removeCallbacks(block) }
        } else {
            continuation.context.cancel(CancellationException("Handler is closed, resume not scheduled"))
        }
    }

    override fun toString(): String = name ?: handler.toString()
}

/*
 * Creates main-thread handlers and dispatchers, and lets coroutines suspend until the next display
 * frame. Handlers are made asynchronous where the platform allows, so their messages are not held
 * back by sync barriers. Otherwise a plain Handler is used. awaitFrame caches the main thread's
 * Choreographer in a volatile field. The first call hops onto Dispatchers.Main to obtain it,
 * because Choreographer.getInstance is per-thread. Later calls post frame callbacks directly.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine

object MainFrameScheduler {
    /**
     * Any exception while creating the handler or dispatcher leaves this null rather than failing
     * object initialization.
     */
    private val mainDispatcher: HandlerDispatcher? = runCatching {
        createHandler(Looper.getMainLooper(), async = true).asCoroutineDispatcher()
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    fun createDispatcher(main: Handler, name: String?): HandlerDispatcher = main.asCoroutineDispatcher(name)

    @Suppress("DiscouragedPrivateApi")
    fun createHandler(looper: Looper, async: Boolean): Handler = if (!async || Build.VERSION.SDK_INT < 16) {
        Handler(looper)
    } else if (Build.VERSION.SDK_INT >= 28) {
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType,
            )
        } catch (_: NoSuchMethodException) {
            null
        }?.newInstance(looper, null, true) ?: Handler(looper)
    }

    /**
     * Resolves to the frame time in nanoseconds passed to the Choreographer callback.
     */
    suspend fun awaitFrame(): Long {
        val currentChoreographer = choreographer
        return if (currentChoreographer != null) {
            suspendCancellableCoroutine { continuation ->
                postFrame(currentChoreographer, continuation)
            }
        } else {
            suspendCancellableCoroutine { continuation ->
                Dispatchers.Main.dispatch(EmptyCoroutineContext) {
                    // Runs on the main thread, so getInstance returns the main Choreographer,
                    // which is then cached for calls from any thread.
                    val current = choreographer ?: Choreographer.getInstance().also { choreographer = it }
                    postFrame(current, continuation)
                }
            }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun postFrame(
        choreographer: Choreographer,
        continuation: CancellableContinuation<Long>,
    ) {
        // Resumes without re-dispatching, since the frame callback already runs on the main
        // thread.
        choreographer.postFrameCallback { frameTimeNanos ->
            with(continuation) { Dispatchers.Main.resumeUndispatched(frameTimeNanos) }
        }
    }
}

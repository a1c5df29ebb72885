@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import kotlin.coroutines.Continuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Starts coroutines through their intercepted continuation. If starting throws,
 * the completion is resumed with the failure and the exception is rethrown.
 */
object CoroutineStarter {

    /**
     * The failure goes to the continuation and is also rethrown, so the caller of the start method
     * sees it as well.
     */
    private fun resumeWithException(continuation: Continuation<*>, exception: Throwable) {
        continuation.resumeWith(Result.failure(exception))
        throw exception
    }

    /**
     * Creates a coroutine from [block] with [receiver] and [completion] and resumes it cancellably
     * through its interceptor, calling [onCancellation] if it is cancelled before dispatch.
     */
    @JvmStatic
    fun <R, T> startCoroutineCancellable(
            block: suspend R.() -> T,
            receiver: R,
            completion: Continuation<T>,
            onCancellation: ((cause: Throwable) -> Unit)? = null
    ) {
        try {
            block.createCoroutineUnintercepted(receiver, completion).intercepted()
                    .resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            // A throw from creating, intercepting or resuming reaches completion instead of being
            // lost.
            resumeWithException(completion, e)
        }
    }

    /**
     * Creates a coroutine from [block] with [completion] and resumes it cancellably
     * through its interceptor.
     */
    @JvmStatic
    fun <T> startCoroutine(block: suspend () -> T, completion: Continuation<T>) {
        try {
            block.createCoroutineUnintercepted(completion).intercepted()
                    .resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    /**
     * Resumes the already created [completion] cancellably through its interceptor;
     * a failure is reported to [caller].
     */
    @JvmStatic
    fun resumeUnit(
            completion: Continuation<Unit>,
            caller: Continuation<*>
    ) {
        try {
            // completion already exists, so only interception and resumption happen here; a
            // failure goes to caller, not to completion.
            completion.intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            resumeWithException(caller, e)
        }
    }

}

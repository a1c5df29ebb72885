/*
 * Runs suspend lambdas immediately on the calling thread instead of dispatching them, by casting
 * each lambda to its compiled function type and invoking it with a continuation. The three start
 * functions deliver a returned value or a thrown exception to the completion themselves. They do
 * nothing more when the lambda returns COROUTINE_SUSPENDED, because the lambda then resumes that
 * continuation itself later. The two scoped calls pass a ScopeCoroutine as the continuation,
 * finish it through makeCompletingOnce, and return its value or throw its failure to their caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import kotlin.coroutines.Continuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts coroutines directly in the current thread, without dispatching.
 */
object CoroutineIntrinsics {

    /**
     * Invokes [scopedBlock] on [receiver] in the current thread with the thread context of [completion]
     * installed, and resumes [completion] with the result unless the block suspended.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> startCoroutineUndispatchedLocked(
            scopedBlock: suspend R.() -> T,
            receiver: R,
            completion: Continuation<T>) {
        // probeCoroutineCreated may wrap the completion for debug probes, so the block and both
        // resumeWith calls below use the returned wrapper.
        val wrapCompletion = probeCoroutineCreated(completion)

        val result: Any? = try {
            val completionContext = completion.context
            // The completion's thread context elements are installed only for the synchronous part
            // of the block. The finally restores the previous value even when the block throws,
            // before the failure is reported.
            val oldValue = updateThreadContext(completionContext, null)
            try {
                (scopedBlock as Function2<R, Continuation<T>, Any?>)(receiver, wrapCompletion)
            } finally {
                restoreThreadContext(completionContext, oldValue)
            }
        } catch (e: Throwable) {
            wrapCompletion.resumeWith(Result.failure(e))
            return
        }

        // When the block suspended, it resumes the continuation itself later, so resuming it here
        // would complete it twice.
        if (result !== COROUTINE_SUSPENDED) {
            wrapCompletion.resumeWith(Result.success(result as T))
        }
    }

    /**
     * Invokes [block] on [receiver] in the current thread and resumes [completion]
     * with the result unless the block suspended.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> startCoroutineUndispatched(
            block: suspend R.() -> T,
            receiver: R,
            completion: Continuation<T>
    ) {
        val wrapper = probeCoroutineCreated(completion)
        val result: Any? = try {
            (block as Function2<R, Continuation<T>, Any?>)(receiver, wrapper)
        } catch (e: Throwable) {
            wrapper.resumeWith(Result.failure(e))
            return
        }
        if (result !== COROUTINE_SUSPENDED)
            wrapper.resumeWith(Result.success(result as T))
    }

    /**
     * Invokes [block] in the current thread and resumes [completion]
     * with the result unless the block suspended.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> startCoroutineDirect(
            block: suspend () -> T,
            completion: Continuation<T>
    ) {
        val wrapper = probeCoroutineCreated(completion)
        val result: Any? = try {
            (block as Function1<Continuation<T>, Any?>)(wrapper)
        } catch (e: Throwable) {
            wrapper.resumeWith(Result.failure(e))
            return
        }
        if (result !== COROUTINE_SUSPENDED)
            wrapper.resumeWith(Result.success(result as T))
    }

    /**
     * Invokes [block] as the body of [coroutine] and returns its final state,
     * or [COROUTINE_SUSPENDED] while it is suspended or waiting for children.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T, R> scopedCall(
            coroutine: ScopeCoroutine<T>,
            receiver: R,
            block: suspend R.() -> T)
            : Any? {
        val result: Any? = try {
            (block as Function2<R, Continuation<T>, Any?>)(receiver, coroutine)
        } catch (e: Throwable) {
            // A thrown exception becomes a CompletedExceptionally so that makeCompletingOnce
            // handles it as a final state like any other result.
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        // makeCompletingOnce moves the coroutine toward its final state.
        // COMPLETING_WAITING_CHILDREN means children are still active, so the caller suspends
        // until they finish.
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is CompletedExceptionally) {
            val uCont = coroutine.uCont
            // With stack trace recovery enabled and a frame available, the thrown exception may be
            // a recovered copy whose trace includes the caller's frame; otherwise the original
            // cause is thrown.
            throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(state.cause, uCont) else state.cause
        }
        return state.unboxState()
    }

    /**
     * Like [scopedCall], but a timeout of [coroutine] itself returns the block's result
     * instead of throwing, unless the block itself failed.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T, R> scopedCallWithTimeout(
            coroutine: ScopeCoroutine<T>,
            receiver: R,
            block: suspend R.() -> T)
            : Any? {
        var result: Any? = try {
            (block as Function2<R, Continuation<T>, Any?>)(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

        val state = coroutine.makeCompletingOnce(result)
        result = when {
            state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            state is CompletedExceptionally -> {
                val cause = state.cause
                // The check cause.coroutine === coroutine limits this case to a timeout of this
                // very coroutine. For example, if the block returned 5 and the timeout then
                // cancelled the coroutine, state is CompletedExceptionally but 5 is returned. A
                // timeout that belongs to another coroutine goes to the else branch and is
                // rethrown.
                if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                    if (result is CompletedExceptionally) {
                        val uCont = coroutine.uCont
                        throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(result.cause, uCont) else result.cause
                    }
                } else {
                    val uCont = coroutine.uCont
                    throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(cause, uCont) else cause
                }
                result
            }
            else -> {
                state.unboxState()
            }
        }
        return result
    }

}

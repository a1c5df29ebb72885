/*
 * Starts coroutines from suspend lambdas without going through a dispatcher, and fetches the
 * interceptor-wrapped form of a continuation. Each createCoroutineUnintercepted overload lets
 * debug probes wrap the completion. It then either has a BaseContinuationImpl lambda create a
 * fresh instance, or wraps any other suspend function in a small state machine that calls it on
 * the first resume. Nothing runs until the returned continuation is resumed, and passing it
 * through intercepted() first routes that resume through the context's interceptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package w9

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

internal open class IntrinsicsJvm {
    companion object {
        /**
         * Returns a coroutine that has not started yet; resuming it with Unit runs block on
         * receiver, and the block's final value or exception reaches probeCompletion.
         */
        @JvmStatic
        fun <R, T> createCoroutineUnintercepted(
            block: suspend R.() -> T,
            receiver: R,
            completion: Continuation<T>
        ): Continuation<Unit> {
            // Debug probes may swap completion for a wrapper, so every later step uses
            // probeCompletion and the probe observes the finish.
            val probeCompletion = probeCoroutineCreated(completion)
            // A suspend lambda is itself a BaseContinuationImpl, and create() returns a new state
            // machine bound to receiver and probeCompletion.
            return if (block is BaseContinuationImpl) {
                block.create(receiver, probeCompletion)
            } else {
                val context: CoroutineContext = probeCompletion.context
                // The first resume runs the block, the second hands its result back
                if (context === EmptyCoroutineContext) {
                    // RestrictedContinuationImpl requires its completion's context to be
                    // EmptyCoroutineContext, so it is chosen only in that case; any other context
                    // needs ContinuationImpl.
                    object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                        /**
                         * 0 means not started, 1 means the block has been called and may be
                         * suspended, 2 means finished; each resume advances it once.
                         */
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? =
                            when (label) {
                                0 -> {
                                    label = 1
                                    // The starting resume normally carries Unit; if it carries a
                                    // failure, getOrThrow throws before the block runs, and the
                                    // coroutine completes with that exception.
                                    result.getOrThrow()
                                    (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                                }
                                // Reached only if the block returned COROUTINE_SUSPENDED and later
                                // resumed this continuation. For example, a resume with
                                // Result.success(42) sets label to 2 and returns 42 for delivery
                                // to completion, while a failure is rethrown.
                                1 -> {
                                    label = 2
                                    result.getOrThrow()
                                }
                                else -> throw IllegalStateException("This coroutine had already completed")
                            }
                    }
                } else {
                    // Same machine, but ContinuationImpl keeps the context, so the block sees the
                    // caller's context and intercepted() can find its interceptor.
                    object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? =
                            when (label) {
                                0 -> {
                                    label = 1
                                    result.getOrThrow()
                                    (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
                                }
                                1 -> {
                                    label = 2
                                    result.getOrThrow()
                                }
                                else -> throw IllegalStateException("This coroutine had already completed")
                            }
                    }
                }
            }
        }

        @JvmStatic
        fun <T> createCoroutineUnintercepted(
            block: suspend () -> T,
            completion: Continuation<T>
        ): Continuation<Unit> {
            // Same steps as the receiver overload, for a block without a receiver.
            val probeCompletion = probeCoroutineCreated(completion)
            return if (block is BaseContinuationImpl) {
                // This create() takes only the completion, because there is no receiver to bind.
                block.create(probeCompletion)
            } else {
                val context: CoroutineContext = probeCompletion.context
                // The first resume runs the block, the second hands its result back
                if (context === EmptyCoroutineContext) {
                    object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? =
                            when (label) {
                                // Here the block is cast to Function1, since a suspend block
                                // without a receiver takes just the continuation.
                                0 -> {
                                    label = 1
                                    result.getOrThrow()
                                    (block as Function1<Continuation<Any?>, Any?>).invoke(this)
                                }
                                1 -> {
                                    label = 2
                                    result.getOrThrow()
                                }
                                else -> throw IllegalStateException("This coroutine had already completed")
                            }
                    }
                } else {
                    object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                        private var label = 0

                        override fun invokeSuspend(result: Result<Any?>): Any? =
                            when (label) {
                                0 -> {
                                    label = 1
                                    result.getOrThrow()
                                    (block as Function1<Continuation<Any?>, Any?>).invoke(this)
                                }
                                1 -> {
                                    label = 2
                                    result.getOrThrow()
                                }
                                else -> throw IllegalStateException("This coroutine had already completed")
                            }
                    }
                }
            }
        }

        /**
         * Only a ContinuationImpl can hold an interceptor-wrapped continuation: its intercepted()
         * asks the context's ContinuationInterceptor once and reuses the result, while any other
         * continuation is returned unchanged.
         */
        @JvmStatic
        fun <T> intercepted(completion: Continuation<T>): Continuation<T> =
            ((completion as? ContinuationImpl)?.intercepted() ?: completion) as Continuation<T>
    }
}

package app.coroutines

import kotlin.coroutines.cancellation.CancellationException

/**
 * A cancelled coroutine stays cancelled: its CancellationException is thrown again instead of
 * being kept as a failed Result. Any other Result passes through.
 */
fun <T> Result<T>.rethrowIfCancelled(): Result<T> = onFailure { if (it is CancellationException) throw it }

/**
 * Hands a Result on to the caller, rethrowing cancellation.
 */
fun <T> deliverResult(result: Result<T>): Result<T> = result.rethrowIfCancelled()

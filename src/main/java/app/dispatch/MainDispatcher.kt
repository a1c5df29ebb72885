/*
 * Sealed base for main-thread coroutine dispatchers that also support delays, each able to supply
 * an immediate variant.
 */
package app.dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcher : MainCoroutineDispatcher(), Delay {
    abstract fun immediate(): MainDispatcher
}

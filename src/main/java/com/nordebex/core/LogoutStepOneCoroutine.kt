package com.nordebex.core

/**
 * Suspends until user.reload finishes; its exceptions reach the caller.
 */
suspend fun LogoutStepOneCoroutine(state: DefaultAppState) { state.user.reload() }

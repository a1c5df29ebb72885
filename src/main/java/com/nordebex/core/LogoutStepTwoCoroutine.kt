package com.nordebex.core

/**
 * Suspends until session2.refreshCaches finishes; its exceptions reach the caller.
 */
suspend fun LogoutStepTwoCoroutine(state: DefaultAppState) { state.session2.refreshCaches() }

package com.nordebex.core

/**
 * Suspends until navigation.refreshToken finishes; its exceptions reach the caller.
 */
suspend fun LogoutStepThreeCoroutine(state: DefaultAppState) { state.navigation.refreshToken() }

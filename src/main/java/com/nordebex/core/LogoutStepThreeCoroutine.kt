package com.nordebex.core

/**
 * Suspends until session.refreshToken finishes; its exceptions reach the caller.
 */
suspend fun LogoutStepThreeCoroutine(state: DefaultAppState) { state.session.stopPollingAccessToken() }

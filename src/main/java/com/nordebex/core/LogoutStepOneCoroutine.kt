package com.nordebex.core

/**
 * Suspends until footer.fetchProfile finishes; its exceptions reach the caller.
 */
suspend fun LogoutStepOneCoroutine(state: DefaultAppState) { state.footer.fetchProfile() }

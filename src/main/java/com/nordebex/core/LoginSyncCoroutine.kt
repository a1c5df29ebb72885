package com.nordebex.core

/**
 * Suspends until syncAfterLogin returns; the Job from LoginFinishedCoroutine completes then.
 */
suspend fun LoginSyncCoroutine(state: DefaultAppState) { state.syncAfterLogin() }

package com.nordebex.core

/**
 * Suspends until registerPushDevice returns; the Job from LoginFinishedCoroutine completes then.
 */
suspend fun LoginSyncCoroutine(state: DefaultAppState) { state.registerPushDevice() }

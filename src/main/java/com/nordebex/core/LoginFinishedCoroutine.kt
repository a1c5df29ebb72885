/*
 * Starts three concurrent child coroutines in the receiver scope, and the returned Job tracks only
 * the push-device registration.
 */
package com.nordebex.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.LoginFinishedCoroutine(state: DefaultAppState): Job {
    launch { state.LoginFinishedSyncContinuation() }
    launch { state.LoginFinishedTaskContinuation() }
    return launch { LoginSyncCoroutine(state) }
}

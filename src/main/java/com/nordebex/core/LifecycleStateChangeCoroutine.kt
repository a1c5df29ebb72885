/*
 * Maps lifecycle events to DefaultAppState calls: start, stop and destroy each trigger one
 * transition method, and every other event does nothing.
 */
package com.nordebex.core

import androidx.lifecycle.Lifecycle

suspend fun LifecycleStateChangeCoroutine(event: Lifecycle.Event, state: DefaultAppState) = when (event) {
        Lifecycle.Event.ON_START -> state.onForegroundTransitionStarted()
        Lifecycle.Event.ON_STOP -> state.onBackgroundTransitionFinished()
        Lifecycle.Event.ON_DESTROY -> state.willEnterBackgroundOrTerminate()
        else -> Unit
    }

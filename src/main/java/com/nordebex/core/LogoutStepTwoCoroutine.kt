package com.nordebex.core

/**
 * Suspends until applicationGroupCollection.clearSelection finishes; its exceptions reach the caller.
 */
suspend fun LogoutStepTwoCoroutine(state: DefaultAppState) { state.applicationGroupCollection.clearSelection() }

package com.nordebex.core

/**
 * Suspends until applicationGroupCollection.refreshCaches finishes; its exceptions reach the caller.
 */
suspend fun LogoutStepTwoCoroutine(state: DefaultAppState) { state.applicationGroupCollection.refreshCaches() }

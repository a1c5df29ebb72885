/*
 * Reloads feature flags and returns that reload's Result to the caller.
 */
package com.nordebex.core

private suspend fun DefaultAppState.FeatureFlagsJobContinuation(): Result<Unit> =
    featureFlags.reload()

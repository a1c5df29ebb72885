/*
 * Reloads the user and hands back the reload's Result unchanged.
 */
package com.nordebex.core

private suspend fun DefaultAppState.UserAsyncContinuation(): Result<Unit> =
    user.reload()

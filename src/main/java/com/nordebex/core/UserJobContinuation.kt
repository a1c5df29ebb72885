/*
 * Reloads the user, returning that reload's Result to the caller.
 */
package com.nordebex.core

private suspend fun DefaultAppState.UserJobContinuation(): Result<Unit> =
    user.reload()

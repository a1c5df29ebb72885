package com.nordebex.core

/**
 * Runs when login finishes and syncs the user session.
 */
internal suspend fun DefaultAppState.LoginFinishedSyncContinuation() {
    user.sync()
}

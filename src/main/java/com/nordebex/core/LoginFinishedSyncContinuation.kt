package com.nordebex.core

/**
 * Runs when login finishes and ends the session through logoutAsync.
 */
internal suspend fun DefaultAppState.LoginFinishedSyncContinuation() {
    userSession.logoutAsync()
}

package com.nordebex.core

/**
 * Runs when login finishes and ends the session through logoutAsync.
 */
private suspend fun DefaultAppState.LoginFinishedSyncContinuation() {
    userSession.logoutAsync()
}

package com.nordebex.core

/**
 * The caller resumes only after session.startPollingAccessToken returns, since this suspends on it.
 */
internal suspend fun DefaultAppState.LoginFinishedTaskContinuation() {
    session.startPollingAccessToken()
}

package com.nordebex.core

class UserIdentificationHandler(private val defaultAppState: DefaultAppState) : suspend (UserIdentificationStatus) -> Unit {
    override suspend fun invoke(p1: UserIdentificationStatus) {
        // Completes only after the state handles the status, and exceptions reach the caller.
        defaultAppState.onUserIdentificationStatusReceived(p1)
    }
}

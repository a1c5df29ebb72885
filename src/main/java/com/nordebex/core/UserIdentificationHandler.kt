/*
 * Forwards each UserIdentityState it is invoked with to the DefaultAppState's user identification
 * callback.
 */
package com.nordebex.core

class UserIdentificationHandler(private val defaultAppState: DefaultAppState) : suspend (UserIdentityState) -> Unit {
    override suspend fun invoke(identificationStatus: UserIdentityState) {
        defaultAppState.onUserIdentificationStatusReceived(identificationStatus)
    }
}

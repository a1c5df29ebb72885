/*
 * Adapts DefaultAppState into a suspending callback forwarding each FileContainer to
 * onUserFilePersistenceManagerReceived.
 */
package com.nordebex.core

import app.auth.FileContainer

private class UserFilePersistenceReceiver(
    private val receiver: DefaultAppState
) : suspend (FileContainer) -> Unit by receiver::onUserFilePersistenceManagerReceived

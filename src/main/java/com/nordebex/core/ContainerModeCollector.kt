/*
 * Asks the session for a token, forwarding forceRefresh, and returns the nullable result
 * unchanged.
 */
package com.nordebex.core

import app.auth.ObservableSession

class ContainerModeCollector(private val session: ObservableSession) : suspend (Boolean) -> String? {
    override suspend fun invoke(forceRefresh: Boolean): String? =
        session.fetchToken(forceRefresh)
}

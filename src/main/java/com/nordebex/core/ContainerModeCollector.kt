package com.nordebex.core

import app.auth.Session2

/**
 * Passes the flag straight to fetchToken and returns its token string unchanged.
 */
class ContainerModeCollector(private val session: Session2) : suspend (Boolean) -> String? {
    override suspend fun invoke(value: Boolean): String? =
        session.fetchToken(value)
}

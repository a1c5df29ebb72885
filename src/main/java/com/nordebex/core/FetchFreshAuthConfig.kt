package com.nordebex.core

import kotlinx.coroutines.CoroutineScope

class FetchFreshAuthConfig(private val state: DefaultAppState) : suspend (CoroutineScope) -> Result<Unit> {
    /**
     * Reports session.fetchLocalAuthConfig() directly, reading through state.session rather than a
     * reloadable.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> =
        state.session.fetchLocalAuthConfig()
}

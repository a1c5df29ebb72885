package com.nordebex.core

import kotlinx.coroutines.CoroutineScope

class FetchFreshLocale(private val state: DefaultAppState) : suspend (CoroutineScope) -> Result<Unit> {
    /**
     * Returns locale's Result as is, so its success or failure passes straight through.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> =
        state.locale.reload()
}

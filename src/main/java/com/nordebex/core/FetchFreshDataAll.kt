package com.nordebex.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

class FetchFreshDataAll(private val result: Deferred<Result<Unit>>,
                        private val state: DefaultAppState
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        // awaitAll rethrows if the deferred was cancelled or threw, so that case never reaches the
        // failure check below.
        val results = awaitAll(result)
        // The settings refresh only runs when none of the awaited loads failed; else that failure
        // is returned.
        return if (results.any { it.isFailure }) results.first { it.isFailure }
        else state.user.refreshNotificationStatus()
    }
}

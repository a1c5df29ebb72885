package com.nordebex.core

import app.auth.OptionalTabs
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

private suspend fun DefaultAppState.FreshDataResultsContinuation(
    first: Deferred<Result<Unit>>,
    second: Deferred<Result<Unit>>
): Result<Unit> {
    // Both reloads must finish before the request, so it uses the reloaded settings and user.
    val results = awaitAll(first, second)
    // A failed reload is returned to the caller as it is.
    return if (results.any { it.isFailure }) {
        // Skip the request when either reload failed
        results.first { it.isFailure }
    } else {
        // Scorecards are requested only for a logged-in user, even when the setting enables them.
        applicationGroupCollection.fetchApplications(
            role = user.currentRole,
            optionalTabs = OptionalTabs(
                notifications = featureFlags.featureFlags.enableNotificationSidebar,
                scorecards = user.hasScorecardsAccess,
            )
        )
    }
}

package com.nordebex.core

import app.auth.OptionalTabs

/**
 * Scorecards are requested only when both the setting and login allow them.
 */
private suspend fun DefaultAppState.ApplicationsAsyncContinuation(): Result<Unit> =
    appRepository.performRequest(
        user = userSession.getDefaultUser(),
        optionalTabs = OptionalTabs(
            notifications = settings.tabs.notifications,
            scorecards = settings.tabs.scorecards && userSession.isLoggedIn,
        )
    )

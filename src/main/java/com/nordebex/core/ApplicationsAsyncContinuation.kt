/*
 * Fetches applications for the user's current role, requesting optional tabs from the notification
 * sidebar flag and scorecards access.
 */
package com.nordebex.core

import app.auth.OptionalTabs

private suspend fun DefaultAppState.ApplicationsAsyncContinuation(): Result<Unit> =
    applicationGroupCollection.fetchApplications(
        role = user.currentRole,
        optionalTabs = OptionalTabs(
            notifications = featureFlags.featureFlags.enableNotificationSidebar,
            scorecards = user.hasScorecardsAccess,
        )
    )

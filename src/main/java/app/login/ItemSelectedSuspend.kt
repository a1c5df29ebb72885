package app.login

import app.auth.ApplicationTab
import app.auth.SessionStateSource

/**
 * Suspends until selectTab returns; its errors reach the launching coroutine.
 */
internal suspend fun itemSelectedSuspend(source: SessionStateSource, tab: ApplicationTab) =
    source.selectTab(tab)

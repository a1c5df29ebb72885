/*
 * Suspends while the session source selects the given group, application and tab, using the
 * session's current role as read at call time.
 */
package app.login

import app.auth.ApplicationGroup
import app.auth.ApplicationTab
import app.auth.GroupApplication
import app.auth.AppSession
import app.auth.SessionStateSource

internal suspend fun recentApplicationsSuspend(
    source: SessionStateSource,
    group: ApplicationGroup,
    application: GroupApplication,
    tab: ApplicationTab,
    session:AppSession) = source.selectApplication(group, application, tab, session.currentRole)

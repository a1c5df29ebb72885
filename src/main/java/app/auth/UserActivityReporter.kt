package app.auth

import android.content.Context
import app.logging.AppLogger
import app.login.resolveString

/**
 * Reports the user's activity for the selected tab, or for the first tab of the selected application.
 */
suspend fun reportActivity(
    user: UserSession,
    appRepository: AppRepository?,
    description: String,
    context: Context,
) {
    // The selected tab wins, else the application's first tab; a null repository, no selection or
    // an empty tab list only logs a warning.
    val tab = appRepository?.selectedApplicationTab ?: appRepository?.selectedApplication?.tabs?.firstOrNull()
    if (tab != null) {
        user.reportActivity(tab.label.resolveString(context), description)
    } else {
        AppLogger.logWarning("unable to report user activity, tab is missing")
    }
}

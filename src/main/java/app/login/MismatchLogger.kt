package app.login

import app.auth.ApplicationTab as MenuItem
import app.auth.GroupApplication as UserSession
import app.logging.AppLogger

/**
 * Logs a warning only when the resolved application or tab is not equal to the one the destination
 * was registered with.
 */
internal class MismatchLogger(
    val resolvedApplication: UserSession,
    val application: UserSession,
    val resolvedTab: MenuItem,
    val tab: MenuItem
) {
    fun run() {
        if (resolvedApplication != application || resolvedTab != tab) {
            AppLogger.logWarning("DEBUG: mismatch\n\t${resolvedApplication}:${application}\n\t${resolvedTab}:${tab}")
        }
    }
}

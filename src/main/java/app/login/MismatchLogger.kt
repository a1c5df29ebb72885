/*
 * Logs a warning when the application or tab resolved from the current groups differs from the
 * ones the destination was built with.
 */
package app.login

import app.auth.ApplicationTab
import app.auth.GroupApplication
import app.logging.AppLogger

internal class MismatchLogger(
    val resolvedApplication: GroupApplication,
    val application: GroupApplication,
    val resolvedTab: ApplicationTab,
    val tab: ApplicationTab
) {
    fun run() {
        // Compares with equals rather than with the id match the finder performs.
        if (resolvedApplication != application || resolvedTab != tab) {
            AppLogger.logWarning("DEBUG: mismatch\n\t${resolvedApplication}:${application}\n\t${resolvedTab}:${tab}")
        }
    }
}

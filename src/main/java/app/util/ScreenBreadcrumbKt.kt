/*
 * Logs a screen view once when this composable enters composition; the Unit key stops
 * recomposition from logging again.
 */
package app.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.logging.AppLogger
import app.logging.ScreenName

@Composable
fun screenBreadcrumb(eventScreen: ScreenName, screen: String = "") {
    LaunchedEffect(Unit) { AppLogger.trackScreen(eventScreen, screen) }
}

package app.login

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.logging.ScreenName
import app.util.screenBreadcrumb

/** Help screen content: records the screen breadcrumb, then shows the support screen. */
object HelpContent {
    /**
     * Records the breadcrumb before showing the screen; the back-stack entry goes unused.
     */
    val helpContent: @Composable (NavBackStackEntry) -> Unit = {
        screenBreadcrumb(ScreenName.GET_HELP_SCREEN)
        ContactSupportScreen()
    }
}

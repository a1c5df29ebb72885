package app.login

import app.logging.AppLogger
import app.logging.ScreenName
import androidx.compose.material.DrawerState

/**
 * Logged before close is called, so the cancel event is recorded even if close throws.
 */
internal suspend fun cancelReorderSuspend(drawerState: DrawerState) {
    AppLogger.trackScreen(ScreenName.REORDER_TAB_SCREEN, "[cancel]")
    drawerState.close()
}

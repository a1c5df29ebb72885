package app.login

import app.logging.AppLogger
import app.logging.ScreenName
import androidx.compose.material.DrawerState

/**
 * Logged before K is called, so the cancel event is recorded even if K throws.
 */
internal suspend fun cancelReorderSuspend(viewModel: DrawerState) {
    AppLogger.trackScreen(ScreenName.REORDER_TAB_SCREEN, "[cancel]")
    viewModel.close()
}

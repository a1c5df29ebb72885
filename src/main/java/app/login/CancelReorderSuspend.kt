package app.login

import app.logging.AppLogger
import app.logging.ScreenName
import f0.f_2

/**
 * Logged before K is called, so the cancel event is recorded even if K throws.
 */
internal suspend fun cancelReorderSuspend(viewModel: f_2) {
    AppLogger.trackScreen(ScreenName.REORDER_TAB_SCREEN, "[cancel]")
    viewModel.K()
}

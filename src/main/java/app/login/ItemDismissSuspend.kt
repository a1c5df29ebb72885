package app.login

import androidx.compose.material.DrawerState as f_2

/**
 * Suspending wrapper so L can be launched from a plain callback.
 */
internal suspend fun itemDismissSuspend(viewModel: f_2) = viewModel.close()

package app.login

import f0.f_2

/**
 * Suspending wrapper so L can be launched from a plain callback.
 */
internal suspend fun itemDismissSuspend(viewModel: f_2) = viewModel.L()

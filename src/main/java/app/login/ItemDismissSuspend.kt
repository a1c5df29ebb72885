package app.login

import androidx.compose.material.DrawerState

/**
 * Suspending wrapper so close can be launched from a plain callback.
 */
internal suspend fun itemDismissSuspend(drawerState: DrawerState) = drawerState.close()

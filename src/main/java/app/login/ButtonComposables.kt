package app.login

import androidx.compose.runtime.Composable
import f0.z1_2
import u0.f_2
import w.l0_2
import w.n0_2
import z0.c0_2

internal object ButtonComposables {
    val primaryButtonLabel: @Composable (l0_2.() -> Unit) = {
        StyledText("X", foregroundColor = c0_2.b.c())
    }

    /**
     * Shows the same text and colour as the primary label.
     */
    val secondaryButtonLabel: @Composable (l0_2.() -> Unit) = {
        StyledText("X", foregroundColor = c0_2.b.c())
    }

    val dividerContent: @Composable () -> Unit = {
        DebugSettingsScreen(
            navBadgeState = NavigationDefaults.badgeState,
            bottomBarState = NavigationDefaults.bottomBarState,
            tabsProvider = NavigationDefaults.tabsProvider,
            navigationHost = NavigationDefaults.navigationHost
        )
    }

    /**
     * Reuses dividerContent as its content, so both show the same debug settings screen with the
     * shared navigation defaults.
     */
    val placeholderContent: @Composable () -> Unit = {
        z1_2.b(
            modifier = n0_2.l(
                f_2.O,
                0.0f,
                1,
                null
            ),
            content = ButtonComposables.dividerContent
        )
    }
}

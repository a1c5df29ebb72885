package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal object ButtonComposables {
    val primaryButtonLabel: @Composable (RowScope.() -> Unit) = {
        StyledText("X", color = Color.White)
    }

    /**
     * Shows the same text and colour as the primary label.
     */
    val secondaryButtonLabel: @Composable (RowScope.() -> Unit) = {
        StyledText("X", color = Color.White)
    }

    val dividerContent: @Composable () -> Unit = {
        DebugSettingsScreen(
            debugSettings = NavigationDefaults.badgeState,
            featureFlags = NavigationDefaults.bottomBarState,
            mobileConfig = NavigationDefaults.tabsProvider,
            session = NavigationDefaults.navigationHost
        )
    }

    /**
     * Reuses dividerContent as its content, so both show the same debug settings screen with the
     * shared navigation defaults.
     */
    val placeholderContent: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            content = ButtonComposables.dividerContent
        )
    }
}

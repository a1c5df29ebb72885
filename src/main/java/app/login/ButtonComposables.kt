/*
 * Holds composable lambdas as shared singleton values rather than functions: two button labels
 * that render white styled text, and the debug settings screen fed from NavigationDefaults, which
 * debugSettingsSurface wraps in a full-width Surface.
 */
package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal object ButtonComposables {
    /**
     * Both labels render the same text in the same colour, so they look identical.
     */
    val primaryButtonLabel: @Composable (RowScope.() -> Unit) = {
        StyledText("X", color = Color.White)
    }

    val secondaryButtonLabel: @Composable (RowScope.() -> Unit) = {
        StyledText("X", color = Color.White)
    }

    /**
     * The NavigationDefaults values are read each time this lambda composes, not when the object
     * is created.
     */
    val debugSettingsContent: @Composable () -> Unit = {
        DebugSettingsScreen(
            debugSettings = NavigationDefaults.debugSettings,
            featureFlags = NavigationDefaults.featureFlags,
            mobileConfig = NavigationDefaults.mobileConfig,
            session = NavigationDefaults.session
        )
    }

    /**
     * Reuses debugSettingsContent as its content, so both show the same debug settings screen with the
     * shared navigation defaults.
     */
    val debugSettingsSurface: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            content = ButtonComposables.debugSettingsContent
        )
    }
}

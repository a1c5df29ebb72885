/*
 * Draws a tab's active icon at a fixed 24dp, passing the label resolved in composition and the
 * current theme's primary color. Reading the theme during composition means a theme change redraws
 * the icon.
 */
package app.login

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.auth.ApplicationTab
import app.theme.LocalThemeConfig
import app.theme.toColor

internal class RecentItemContent(private val tab: ApplicationTab) {
    @Composable
    fun drawRecentItem() {
        drawIcon(
            tab.icons.active,
            tab.label.resolveStringComposable(),
            Modifier.size(24.dp),
            LocalThemeConfig.current.palette.primary.value.toColor()
        )
    }
}

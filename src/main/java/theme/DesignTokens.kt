package theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.theme.toColor
import app.theme.getLocalThemeConfig
import com.nordebex.theme.ThemeConfig

fun String.toColor(): Color = toColor(this)

/** The theme's colours under the design-token names the home screen reads. */
class DesignTokens(config: ThemeConfig) {
    class Primary(val primary: String)
    class Background(val surface: Primary)
    class Colors(val border: Primary, val background: Background)

    val colors = config.colors.structural.let { Colors(Primary(it.line), Background(Primary(it.container))) }
}

object LocalDesignTokens {
    val current: DesignTokens
        @Composable get() = DesignTokens(getLocalThemeConfig().current)
}

package app.theme

import androidx.compose.ui.graphics.Color

/** A theme colour string ("#RRGGBB" or "#AARRGGBB") as a Compose colour. */
fun String.toColor(): Color = colorToLong(this)

/** The theme as the debug screen reads it. */
val LocalAppTheme get() = LocalThemeConfig

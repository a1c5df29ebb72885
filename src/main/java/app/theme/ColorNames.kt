package app.theme

import androidx.compose.ui.graphics.Color

/** A theme colour string ("#RRGGBB") as a Compose colour. */
fun String.toColor(): Color = colorToLong(this)

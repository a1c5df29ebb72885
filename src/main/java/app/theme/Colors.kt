/*
 * Parses color strings from the theme config into Compose colors, then maps the config's color
 * categories onto a Material color set in constructor order.
 */
package app.theme

import android.graphics.Color
import androidx.compose.material.Colors
import com.nordebex.theme.ColorCategories
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Color.parseColor throws IllegalArgumentException for an unrecognised string. In toColorScheme,
 * the trailing true fills Material's isLight flag.
 */
fun String.toColor(): ComposeColor =
    ComposeColor(Color.parseColor(this))

/**
 * Arguments are positional. structural.typeBody fills both onBackground and onSurface, and the
 * trailing true is positional too.
 */
fun ColorCategories.toColorScheme(): Colors = Colors(
    branding.base.toColor(),
    branding.highlight.toColor(),

    interactive.navigational.base.toColor(),
    interactive.navigational.highlight.toColor(),

    structural.canvas.toColor(),
    structural.container.toColor(),

    expressive.negative.base.toColor(),

    branding.knockout.toColor(),
    interactive.navigational.contrast.toColor(),

    structural.typeBody.toColor(),
    structural.typeBody.toColor(),

    expressive.negative.contrast.toColor(),

    true
)

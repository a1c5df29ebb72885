package app.theme

import android.graphics.Color
import androidx.compose.material.Colors
import com.nordebex.theme.ColorCategories
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so one bad theme
 * color fails the whole conversion.
 */
fun colorToLong(hex: String): ComposeColor =
    ComposeColor(Color.parseColor(hex))

/**
 * Arguments are positional. structural.typeBody fills both onBackground and onSurface, and the
 * trailing true is positional too.
 */
fun ColorCategories.toColorScheme(): Colors = Colors(
    colorToLong(branding.base),
    colorToLong(branding.highlight),

    colorToLong(interactive.navigational.base),
    colorToLong(interactive.navigational.highlight),

    colorToLong(structural.canvas),
    colorToLong(structural.container),

    colorToLong(expressive.negative.base),

    colorToLong(branding.knockout),
    colorToLong(interactive.navigational.contrast),

    colorToLong(structural.typeBody),
    colorToLong(structural.typeBody),

    colorToLong(expressive.negative.contrast),

    true
)

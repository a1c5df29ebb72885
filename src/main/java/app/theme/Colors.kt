package app.theme

import android.graphics.Color
import com.nordebex.theme.ColorCategories
import f0.o_2
import z0.e0_2

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so one bad theme
 * color fails the whole conversion.
 */
fun colorToLong(hex: String): Long =
    e0_2.b(Color.parseColor(hex))

/**
 * Arguments are positional. structural.onSurface fills two slots on purpose-free sharing, and the
 * trailing true is positional too.
 */
fun ColorCategories.toColorScheme(): o_2 = o_2(
    colorToLong(branding.primary),
    colorToLong(branding.primaryVariant),

    colorToLong(interactive.main.base),
    colorToLong(interactive.main.variant),

    colorToLong(structural.background),
    colorToLong(structural.surface),

    colorToLong(expressive.error.base),

    colorToLong(branding.onPrimary),
    colorToLong(interactive.content.base),

    colorToLong(structural.onSurface),
    colorToLong(structural.onSurface),

    colorToLong(expressive.error.onBase),

    true
)

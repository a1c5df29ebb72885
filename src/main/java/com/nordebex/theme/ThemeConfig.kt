package com.nordebex.theme

import kotlinx.serialization.Serializable

/**
 * Top-level Theme Model.
 * This is the root data structure that encapsulates the entire theme.
 */
@Serializable
data class ThemeConfig(
    val colors: ColorCategories,
    val spacing: Spacing,
    val typography: Typographies,
) {
    /** The colour roles of [colors] as the screens read them. */
    val palette: Palette get() = Palette(colors)
}

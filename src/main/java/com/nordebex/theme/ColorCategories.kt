/*
 * Groups the theme colours into branding, interactive, structural, expressive and illustrative
 * sets that serialize as one object.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

@Serializable
data class ColorCategories(
    val branding: BrandingColors,
    val interactive: InteractiveColors,
    val structural: StructuralColors,
    val expressive: ExpressiveColors,
    val illustrative: IllustrativeColors,
)

/*
 * Describes one text style's weight name, narrowness, size, line height and letter spacing as
 * serializable values.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

/**
 * Only fontNarrow has a default, so input may omit it and it then decodes as true.
 */
@Serializable
data class TypographyConfig(
    val fontWeightName: String,
    val fontNarrow: Boolean = true,
    val fontSize: Int,
    val lineHeight: Double,
    val letterSpacing: Double
)

/*
 * Seven integer spacing steps, XXS to XXL, serialized as part of ThemeConfig.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

@Serializable
data class Spacing(
    val XXS: Int,
    val XS: Int,
    val S: Int,
    val M: Int,
    val L: Int,
    val XL: Int,
    val XXL: Int,
)

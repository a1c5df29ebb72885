/*
 * Five brand colour values held as strings, serializable with kotlinx.serialization.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

@Serializable
data class BrandingColors(
    val base: String,
    val contrast: String,
    val highlight: String,
    val hint: String,
    val knockout: String,
)

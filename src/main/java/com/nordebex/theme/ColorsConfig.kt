/*
 * Holds four string values as one kotlinx.serialization data class.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

@Serializable
data class ColorsConfig(
    val base: String,
    val contrast: String,
    val highlight: String,
    val hint: String
)

/*
 * Holds five required string values as one kotlinx.serialization data class, with no field
 * defaults.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

@Serializable
data class IllustrativeColorConfig(
    val active: String,
    val content: String,
    val fill: String,
    val highlight: String,
    val container: String
)

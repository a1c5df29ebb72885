/*
 * Groups three required ColorsConfig sets, for constructive, destructive and navigational
 * interactions, into one serializable value.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

@Serializable
data class InteractiveColors(
    val constructive: ColorsConfig,
    val destructive: ColorsConfig,
    val navigational: ColorsConfig,
)

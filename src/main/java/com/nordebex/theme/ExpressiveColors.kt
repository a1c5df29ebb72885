/*
 * Groups seven ColorsConfig sets into one serializable object, so each nested set is encoded and
 * decoded as its own sub-object.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

@Serializable
data class ExpressiveColors (
    val positive: ColorsConfig,
    val semipositive: ColorsConfig,
    val warning: ColorsConfig,
    val seminegative: ColorsConfig,
    val negative: ColorsConfig,
    val informative: ColorsConfig,
    val neutral: ColorsConfig
)

/*
 * Holds sixteen illustrative color settings, each an IllustrativeColorConfig, as one serializable
 * value that kotlinx.serialization can encode into a theme or decode from one.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every key, named one through sixteen, is
 * present.
 */
@Serializable
data class IllustrativeColors(
    val one: IllustrativeColorConfig,
    val two: IllustrativeColorConfig,
    val three: IllustrativeColorConfig,
    val four: IllustrativeColorConfig,
    val five: IllustrativeColorConfig,
    val six: IllustrativeColorConfig,
    val seven: IllustrativeColorConfig,
    val eight: IllustrativeColorConfig,
    val nine: IllustrativeColorConfig,
    val ten: IllustrativeColorConfig,
    val eleven: IllustrativeColorConfig,
    val twelve: IllustrativeColorConfig,
    val thirteen: IllustrativeColorConfig,
    val fourteen: IllustrativeColorConfig,
    val fifteen: IllustrativeColorConfig,
    val sixteen: IllustrativeColorConfig,
)

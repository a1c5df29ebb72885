/*
 * Holds one TypographyConfig for each named text style, so the whole type scale can be serialized
 * or deserialized as a single object.
 */
package com.nordebex.theme

import kotlinx.serialization.Serializable

/**
 * None of the 21 properties has a default, so kotlinx.serialization fails to decode input that is
 * missing any style.
 */
@Serializable
data class Typographies(
    val displayL: TypographyConfig,
    val displayM: TypographyConfig,
    val displayS: TypographyConfig,
    val dataS: TypographyConfig,
    val headerXL: TypographyConfig,
    val headerL: TypographyConfig,
    val headerM: TypographyConfig,
    val headerS: TypographyConfig,
    val headerXS: TypographyConfig,
    val bulletM: TypographyConfig,
    val bodyL: TypographyConfig,
    val bodyM: TypographyConfig,
    val bodyS: TypographyConfig,
    val actionM: TypographyConfig,
    val labelActive: TypographyConfig,
    val labelInactive: TypographyConfig,
    val labelMeta: TypographyConfig,
    val captionM: TypographyConfig,
    val navL: TypographyConfig,
    val navM: TypographyConfig,
    val tab: TypographyConfig
)

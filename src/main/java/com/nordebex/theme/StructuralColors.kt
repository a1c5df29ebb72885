package com.nordebex.theme

import kotlinx.serialization.Serializable

/**
 * DTO for structural colors.
 */
@Serializable
data class StructuralColors(
    val typeHeader: String,
    val typeBody: String,
    val typeSubHeader: String,
    val typeMeta: String,
    val typeLink: String,
    val contrast: String,
    val base: String,
    val line: String,
    val lineMinor: String,
    val fill: String,
    val canvas: String,
    val container: String,
)

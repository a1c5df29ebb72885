package com.nordebex.views

/** The spacing steps of the theme; None is no space. */
enum class SpacerSize {
    None, XXS, XS, S, M, L, XL, XXL
}

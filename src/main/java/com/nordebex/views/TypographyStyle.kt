package com.nordebex.views

/** The text styles of the theme's typography that a text can take. */
enum class TypographyStyle {
    DisplayL, DisplayM, DisplayS,
    HeaderXL, HeaderL, HeaderM, HeaderS, HeaderXS,
    BodyL, BodyM, BodyS, BulletM,
    ActionM, NavL, NavM, Tab,
    LabelActive, LabelInactive, CaptionM,
}

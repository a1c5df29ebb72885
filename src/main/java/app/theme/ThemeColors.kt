package app.theme

/** The theme as the debug screen reads it. */
val LocalAppTheme get() = LocalThemeConfig

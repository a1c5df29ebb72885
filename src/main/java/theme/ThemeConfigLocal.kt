package theme

/** The theme the root provides, under the name the notification settings read it by. */
val LocalThemeConfig get() = app.theme.LocalThemeConfig

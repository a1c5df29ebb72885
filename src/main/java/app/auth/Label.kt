package app.auth

/**
 * A text shown to the user: a fixed [ConstantLocalizableString] or a [StringResource] of the app.
 */
sealed interface Label

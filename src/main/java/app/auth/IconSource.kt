package app.auth

/**
 * Where an icon is drawn from: a drawable of the app ([VectorIconSource]) or one looked up by its
 * name ([AlchemyId]). [value] names the icon.
 */
sealed interface IconSource {
    val value: String
}

package app.auth

/**
 * Stateless singleton, so LocaleHook can have no abstract members.
 */
object NoOpLocaleHook : LocaleHook

/*
 * Adds loading state to LocaleSession and makes the language, available languages and static
 * translations writable.
 */
package app.auth

interface LocaleState : LocaleSession, LoadingState {
    override var language: Language
    override var availableLanguages: List<Language>
    override var staticTranslations: Map<String, String>
}

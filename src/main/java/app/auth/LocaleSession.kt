/*
 * Language settings for a session: the current language, the available choices, a fixed
 * translation map and an asynchronous setter.
 */
package app.auth

interface LocaleSession : Reloadable,
    SearchSuggestions,
    EncryptedPersistable,
    AsyncFlagSource {
    val language: Language?

    suspend fun setLanguageAsync(value: Language): Result<Unit>

    val availableLanguages: List<Language>

    val staticTranslations: Map<String, String>

}

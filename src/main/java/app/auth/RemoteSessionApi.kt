/*
 * Backend operations on locale state: refresh, restore, language change and translation of a key
 * for a given locale session.
 */
package app.auth

interface RemoteSessionApi {
    suspend fun refresh(state: LocaleState): Result<Unit>
    fun translate(key: String, locale: LocaleSession): String?
    suspend fun restore(state: LocaleState): Boolean
    suspend fun setLanguage(language: Language, state: LocaleState): Result<Unit>
}

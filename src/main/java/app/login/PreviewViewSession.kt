/*
 * Supplies a fixed session for previews: one built-in language, no translations, and a language
 * setter that stores nothing. Lifecycle calls go to the ViewSession default implementations, and
 * the object holds no fields of its own.
 */
package app.login

import app.auth.CipherKeyProvider
import app.auth.FlowAsState
import app.auth.Language
import app.auth.LanguageTag
import app.auth.StateDelegate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.json.JSONObject

internal object PreviewViewSession : ViewSession, CipherKeyProvider {
    /**
     * A new Language is built on each read, always with the same id, name and default tag.
     */
    override val language: Language get() = Language(
        id = "1",
        name = "English",
        LanguageTag.default
    )
    /**
     * Always succeeds and stores nothing, so language keeps returning the same language.
     */
    override suspend fun setLanguageAsync(language: Language): Result<Unit> = Result.success(Unit)

    /**
     * Holds only the current language, so there is exactly one choice.
     */
    override val availableLanguages: List<Language> get() = listOf(language)

    override val staticTranslations: Map<String, String> get() = emptyMap()

    /**
     * Completes without emitting, so collectors never receive a translation for any key.
     */
    override fun observeStaticTranslation(key: String): Flow<String> = emptyFlow()

    override fun observeLanguage(): FlowAsState<Language> = StateDelegate.create(language).asFlow()

    // Both supertypes may declare these, so the implementation is picked explicitly
    override fun getHistoryJson(): JSONObject? = super<ViewSession>.getHistoryJson()

    override fun resetSession() = super<ViewSession>.resetSession()

    override fun dispose() = super<ViewSession>.dispose()

    override fun persist(): Result<Unit> = super<ViewSession>.persist()

    override fun clearState() = super<ViewSession>.clearState()
}

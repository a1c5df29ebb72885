/*
 * Implements RemoteSessionApi with Apollo GraphQL calls, writing the selected language and its
 * static translations into the given LocaleState. setLanguage and refresh both set the language
 * before fetching its translations, and persist the state last. restore reads only the cached
 * language from JSON, and translate looks keys up in translations already held by the session.
 */
package app.auth

import app.graphql.operations.LanguageQuery
import app.graphql.operations.StaticTranslationsQuery
import app.graphql.operations.UpdateUserLanguageMutation
import app.logging.AppLogger
import app.coroutines.rethrowIfCancelled
import apollo.support.ApolloManager

class DefaultLocaleInteractor(private val apolloManager: ApolloManager) : RemoteSessionApi {

    /**
     * Any failure other than cancellation yields an empty map. Overrides with a null or empty id
     * or message are dropped, and a duplicate id keeps its last message.
     */
    private suspend fun fetchStaticTranslations(language: Language): Map<String, String> {
        return runCatching {
            apolloManager.service.query(StaticTranslationsQuery(language.id)).execute()
                .dataAssertNoErrors.staticTranslationOverrides
                .orEmpty()
                .filterNotNull()
                .filter { !it.id.isNullOrEmpty() && !it.message.isNullOrEmpty() }
                .associate { it.id!! to it.message!! }
        }.rethrowIfCancelled().onFailure {
            AppLogger.logError("Locale: error while fetching translations", it)
            return emptyMap()
        }.getOrDefault(emptyMap())
    }

    /**
     * State changes only after the mutation succeeds, so a failing mutation leaves the language
     * unchanged and returns the error in the Result.
     */
    override suspend fun setLanguage(language: Language, state: LocaleState): Result<Unit> = runCatching {
        apolloManager.service.mutation(UpdateUserLanguageMutation(language.id)).execute().dataAssertNoErrors
        state.language = language
        state.staticTranslations = fetchStaticTranslations(language)
        state.persistSafely()
    }

    override suspend fun refresh(state: LocaleState): Result<Unit> {
        val result = runCatching {
            state.setLoading(true)
            val me = apolloManager.service.query(LanguageQuery()).execute().dataAssertNoErrors
            // Maps every alias code to its tag, so a tag with two aliases gives two entries; a
            // repeated alias keeps the later tag.
            val languageCodes = LanguageTag.all
                .flatMap { language ->
                    language.aliases
                        .map { code ->
                            code to language
                        }
                }
                .toMap()
            // A null or unknown locale code falls back to LanguageTag.default.
            fun String?.toLanguageTag() = this?.let(languageCodes::get) ?: LanguageTag.default
            val languages = me.languages
                ?.filterNotNull()
                ?.filter { !it.id.isNullOrEmpty() }
                ?.map { language ->
                    Language(
                        id = language.id!!,
                        name = language.name.orEmpty(),
                        tag = language.locale.toLanguageTag(),
                    )
                }
            // Keep the current list when the backend returns none
            state.availableLanguages = languages ?: state.availableLanguages
            if (state.availableLanguages.isNotEmpty()) {
                // Uses the backend's current language id, or falls back to the first available
                // language when none matches.
                val language = state.availableLanguages.firstOrNull { it.id == me.me.language }
                    ?: state.availableLanguages.first()
                state.language = language
                state.staticTranslations = fetchStaticTranslations(state.language)
            }
            state.persistSafely()
        }
        // runCatching also catches cancellation, so loading is reset before rethrowIfCancelled
        // rethrows it.
        state.setLoading(false)
        return result.rethrowIfCancelled()
    }

    /**
     * Returns true only when the cached JSON holds a parseable language object; translations are
     * not restored here.
     */
    override suspend fun restore(state: LocaleState): Boolean {
        state.valueJson?.let { value ->
            value.optJSONObject("language")?.let { Language.parse(it) }?.let { language ->
                state.language = language
                return true
            }
        }
        return false
    }

    override fun translate(key: String, locale: LocaleSession): String? {
        return locale.staticTranslations[key]
    }

}

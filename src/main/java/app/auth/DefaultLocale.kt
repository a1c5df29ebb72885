/*
 * Keeps the locale state: the current language, the available languages, static translations and a
 * refreshing flag. Each is held in a StateDelegate, so it can be read as a property or observed as
 * a flow. Reload, language changes and restore are all handed to the RemoteSessionApi together
 * with this object. Through this object the interactor updates the state and the loading flag.
 * Lookups of single translations also go through the interactor.
 */
package app.auth

import apollo.support.ApolloManager
import app.bridge.jsonOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class DefaultLocale(
    val interactor: RemoteSessionApi,
) : LocaleState, CipherKeyProvider {

    override val space: LogoutScope = LogoutScope.Global(ephemeral = false)

    private val _availableLanguages: StateDelegate<List<Language>> = StateDelegate.create(emptyList())
    override var availableLanguages: List<Language> by _availableLanguages

    /**
     * Stands in until the interactor sets a real language; its id is empty.
     */
    private val _language: StateDelegate<Language> = StateDelegate.create(
        Language(
            id = "",
            name = "English",
            tag = LanguageTag.english,
        ),
    )
    override var language: Language by _language

    private val _refreshing: StateDelegate<Boolean> = StateDelegate.create(false)
    var refreshing: Boolean by _refreshing
        private set

    /**
     * The only outside way to change refreshing, whose setter is private.
     */
    override fun setLoading(isLoading: Boolean) {
        refreshing = isLoading
    }

    private val _staticTranslations: StateDelegate<Map<String, String>> =
        StateDelegate.create(emptyMap())
    override var staticTranslations: Map<String, String> by _staticTranslations

    override fun observeLanguage(): FlowAsState<Language> = _language.asFlow()

    /**
     * Passes this so the interactor can write the results back through the LocaleState setters.
     */
    override suspend fun reload(): Result<Unit> = interactor.refresh(this)

    override suspend fun setLanguageAsync(language: Language): Result<Unit> {
        return interactor.setLanguage(language, this)
    }

    override suspend fun restore(): Boolean = interactor.restore(this)

    /**
     * Each time the translations map emits, the map value is ignored. The key is instead looked up
     * again through translate, which asks the interactor. So subscribers get a fresh result on
     * every update, even if it has not changed.
     */
    private class LocalizationFlow(
        private val source: Flow<Map<String, String>>,
        private val translate: (String) -> String?,
        private val key: String,
    ) : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            source.collect(
                object : FlowCollector<Map<String, String>> {
                    override suspend fun emit(value: Map<String, String>) {
                        collector.emit(translate(key))
                    }
                },
            )
        }
    }

    override fun observeStaticTranslation(key: String): Flow<String?> = LocalizationFlow(
        source = _staticTranslations.asFlow(),
        translate = ::translate,
        key = key,
    )

    fun translate(key: String): String? = interactor.translate(key, this)

    /**
     * Builds the default interactor from an ApolloManager.
     */
    constructor(apolloManager: ApolloManager) : this(
        interactor = DefaultLocaleInteractor(apolloManager),
    )

    override fun toJson(): JSONObject = jsonOf(
        "language" to language.toJson(),
    )
}

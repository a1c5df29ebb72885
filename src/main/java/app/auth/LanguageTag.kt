/*
 * Defines the fixed set of languages the app offers, each with a name used for saving, a lowercase
 * locale tag and alias codes. toJson writes the name, and fromPersistedValue looks that name up in
 * byName, so a saved language reads back as the same instance. The companion's list and map are
 * lazy, so they are built only after every language val below has been set.
 */
package app.auth

public class LanguageTag private constructor(public val name: String, public val localeTag: String, vararg aliasNames: String) : JsonSerializable<String> {

    /**
     * Duplicate aliases collapse in the set, so english keeps "en" and "en_US", while chinese
     * keeps just "zh".
     */
    public val aliases: Set<String> = aliasNames.toSet()

    
    override fun toJson(): String = name

    init {
        // The locale tag is split into its parts, which are not kept.
        val localeParts = localeTag.split("_")
        val languageCode = localeParts.first()
        val regionCode = localeParts.drop(1).lastOrNull()

        if (localeParts.size == 3) {
            val scriptCode = localeParts[1]
        }
    }

    public companion object {
        /**
         * An eager list here would run before the vals declared further down and would capture
         * nulls; lazy waits for the first read of all.
         */
        private val languagesLazy = lazy { listOf(
            chinese,
            chineseTaiwan,
            czech,
            danish,
            dutch,
            english,
            englishUK,
            finnish,
            french,
            german,
            italian,
            japanese,
            korean,
            norwegian,
            polish,
            portuguese,
            russian,
            spanish,
            swedish,
            turkish
        ) }

        /**
         * The map is keyed by name only, not by locale tag or alias.
         */
        private val languagesByNameLazy = lazy { all.associateBy { it.name } }

        public val all: List<LanguageTag> by languagesLazy

        public val byName: Map<String, LanguageTag> by languagesByNameLazy

        /**
         * Only the name matches: "englishUK" gives englishUK, while "en_gb" or "en_GB" gives null.
         */
        public fun fromPersistedValue(persistedValue: String): LanguageTag? = byName[persistedValue]

        /**
         * The arguments are the name, then the locale tag, then any aliases.
         */
        public val chinese: LanguageTag = LanguageTag("chinese", "zh", "zh")
        public val chineseTaiwan: LanguageTag = LanguageTag("chineseTaiwan", "zh_tw", "zh_TW")
        public val czech: LanguageTag = LanguageTag("czech", "cs", "cs")
        public val danish: LanguageTag = LanguageTag("danish", "da", "da")
        public val dutch: LanguageTag = LanguageTag("dutch", "nl", "nl")
        public val english: LanguageTag = LanguageTag("english", "en", "en", "en_US")
        public val englishUK: LanguageTag = LanguageTag("englishUK", "en_gb", "en_GB")
        public val finnish: LanguageTag = LanguageTag("finnish", "fi", "fi")
        public val french: LanguageTag = LanguageTag("french", "fr", "fr")
        public val german: LanguageTag = LanguageTag("german", "de", "de")
        public val italian: LanguageTag = LanguageTag("italian", "it", "it")
        public val japanese: LanguageTag = LanguageTag("japanese", "ja", "ja")
        public val korean: LanguageTag = LanguageTag("korean", "ko", "ko")
        public val norwegian: LanguageTag = LanguageTag("norwegian", "no", "no", "nb", "nn")
        public val polish: LanguageTag = LanguageTag("polish", "pl", "pl")
        public val portuguese: LanguageTag = LanguageTag("portuguese", "pt", "pt")
        public val russian: LanguageTag = LanguageTag("russian", "ru", "ru")
        public val spanish: LanguageTag = LanguageTag("spanish", "es", "es")
        public val swedish: LanguageTag = LanguageTag("swedish", "sv", "sv", "sv_SE")
        public val turkish: LanguageTag = LanguageTag("turkish", "tr", "tr")

        // The language of the default locale holder (DefaultLocale).
        public val default: LanguageTag get() = english
    }
}

package app.auth

public class Language private constructor(public val name: String, public val localeTag: String, vararg aliasNames: String) : JsonSerializable<String> {

    /**
     * Repeated aliases collapse into one entry.
     */
    public val aliases: Set<String> = aliasNames.toSet()

    
    override fun toJson(): String = name

    init {
        // The locale tag is split into its parts, which are not kept.
        val localeParts = localeTag.split("_")
        val languageCode = localeParts.first()
        // For "zh_tw" this is "tw"; a tag with no underscore gives null.
        val regionCode = localeParts.drop(1).lastOrNull()

        if (localeParts.size == 3) {
            val scriptCode = localeParts[1]
        }
    }

    public companion object {
        /**
         * Lazy because the language vals below are declared later; an eager list would be built
         * during companion setup before they are assigned and would hold nulls.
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
         * Keyed by name, the same value toJson writes, so names must stay unique and unchanged to
         * read back stored values.
         */
        private val languagesByNameLazy = lazy { all.associateBy { it.name } }

        public val all: List<Language> by languagesLazy

        public val byName: Map<String, Language> by languagesByNameLazy

        /**
         * An unknown or renamed value gives null.
         */
        public fun fromPersistedValue(persistedValue: String): Language? = byName[persistedValue]

        public val chinese: Language = Language("chinese", "zh", "zh")
        public val chineseTaiwan: Language = Language("chineseTaiwan", "zh_tw", "zh_TW")
        public val czech: Language = Language("czech", "cs", "cs")
        public val danish: Language = Language("danish", "da", "da")
        public val dutch: Language = Language("dutch", "nl", "nl")
        public val english: Language = Language("english", "en", "en", "en_US")
        public val englishUK: Language = Language("englishUK", "en_gb", "en_GB")
        public val finnish: Language = Language("finnish", "fi", "fi")
        public val french: Language = Language("french", "fr", "fr")
        public val german: Language = Language("german", "de", "de")
        public val italian: Language = Language("italian", "it", "it")
        public val japanese: Language = Language("japanese", "ja", "ja")
        public val korean: Language = Language("korean", "ko", "ko")
        public val norwegian: Language = Language("norwegian", "no", "no", "nb", "nn")
        public val polish: Language = Language("polish", "pl", "pl")
        public val portuguese: Language = Language("portuguese", "pt", "pt")
        public val russian: Language = Language("russian", "ru", "ru")
        public val spanish: Language = Language("spanish", "es", "es")
        public val swedish: Language = Language("swedish", "sv", "sv", "sv_SE")
        public val turkish: Language = Language("turkish", "tr", "tr")
    }
}

package app.auth

public class Language2 private constructor(public val name: String, public val localeTag: String, vararg aliasNames: String) : JsonSerializable<String> {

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

        public val all: List<Language2> by languagesLazy

        public val byName: Map<String, Language2> by languagesByNameLazy

        /**
         * An unknown or renamed value gives null.
         */
        public fun fromPersistedValue(persistedValue: String): Language2? = byName[persistedValue]

        public val chinese: Language2 = Language2("chinese", "zh", "zh")
        public val chineseTaiwan: Language2 = Language2("chineseTaiwan", "zh_tw", "zh_TW")
        public val czech: Language2 = Language2("czech", "cs", "cs")
        public val danish: Language2 = Language2("danish", "da", "da")
        public val dutch: Language2 = Language2("dutch", "nl", "nl")
        public val english: Language2 = Language2("english", "en", "en", "en_US")
        public val englishUK: Language2 = Language2("englishUK", "en_gb", "en_GB")
        public val finnish: Language2 = Language2("finnish", "fi", "fi")
        public val french: Language2 = Language2("french", "fr", "fr")
        public val german: Language2 = Language2("german", "de", "de")
        public val italian: Language2 = Language2("italian", "it", "it")
        public val japanese: Language2 = Language2("japanese", "ja", "ja")
        public val korean: Language2 = Language2("korean", "ko", "ko")
        public val norwegian: Language2 = Language2("norwegian", "no", "no", "nb", "nn")
        public val polish: Language2 = Language2("polish", "pl", "pl")
        public val portuguese: Language2 = Language2("portuguese", "pt", "pt")
        public val russian: Language2 = Language2("russian", "ru", "ru")
        public val spanish: Language2 = Language2("spanish", "es", "es")
        public val swedish: Language2 = Language2("swedish", "sv", "sv", "sv_SE")
        public val turkish: Language2 = Language2("turkish", "tr", "tr")

        // The language of the default locale holder (DefaultLocale).
        public val default: Language2 get() = english
    }
}

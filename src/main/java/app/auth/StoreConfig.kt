/*
 * Splits a comma-separated company identifier pattern into exact identifiers and prefixes.
 */
package app.auth

class StoreConfig(
    targetVersion: String,
    storeUrl: String,
    enabled: Boolean,
    targetCompanyIdentifierPattern: String,
) {
    private val exactIdentifiers: Set<String>
    private val identifierPrefixes: Set<String>

    /**
     * For example, "de-,fr" gives exact {"fr"} and prefixes {"de"}. Only a trailing "-" is
     * removed, so "a-b" stays "a-b" as a prefix. Entries are not trimmed, so " fr" keeps its
     * space.
     */
    init {
        // Entries containing "-" are stored without their trailing "-" as prefixes; the rest are exact matches.
        val (moreSpecific, broader) = targetCompanyIdentifierPattern.split(",")
            .partition { it.contains("-") }

        exactIdentifiers = broader.toSet()
        identifierPrefixes = moreSpecific.map { it.removeSuffix("-") }.toSet()
    }

    companion object {

        /**
         * One shared instance that is disabled and has empty values; getDefault always returns it.
         */
        private val defaultConfig =
            StoreConfig(targetVersion = "", storeUrl = "", enabled = false, targetCompanyIdentifierPattern = "")

        @JvmStatic
        fun getDefault(): StoreConfig {
            return defaultConfig
        }
    }
}

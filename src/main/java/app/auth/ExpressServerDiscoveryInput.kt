/*
 * Carries a company identifier and candidate server URLs for discovery, with logging, forced-login
 * and SSO flags. The query-string constructor derives forced login from a "force" parameter and
 * leaves SSO off. Equality and hashing use only the company identifier, so inputs that differ only
 * in URLs or flags count as equal.
 */
package app.auth

class ExpressServerDiscoveryInput(
    val companyIdentifier: String,
    val urls: Array<String>,
    private val loggingEnabled: Boolean,
    var isForcedLogin: Boolean,
    private val isSSOEnabled: Boolean
) {

    constructor(companyIdentifier: String, urls: Array<String>, loggingEnabled: Boolean, isForcedLogin: Boolean) : this(
        companyIdentifier,
        urls,
        loggingEnabled,
        isForcedLogin,
        false
    )

    constructor(companyIdentifier: String, urls: Array<String>, loggingEnabled: Boolean, queryString: String) : this(
        companyIdentifier,
        urls,
        loggingEnabled,
        false
    ) {
        // Every "&"-separated entry is checked, and appending null gives two parts to destructure
        // even when "=" is absent, in which case value is null.
        for (entry in queryString.split("&")) {
            // A parameter without "=" has no value
            val (key, value) = entry.split("=", limit = 2) + null

            if (!key.equals("force", ignoreCase = true)) {
                continue
            }

            // "force" alone gives true, "force=true" gives true, and "force=TRUE" or any other
            // value gives false; a later "force" entry overrides an earlier one.
            this.isForcedLogin = value?.equals("true") ?: true
        }
    }

    override fun toString(): String {
        return "ExpressServerDiscoveryInput(companyIdentifier=$companyIdentifier, urls=${urls.contentToString()}, loggingEnabled=$loggingEnabled, isForcedLogin=$isForcedLogin, isSSOEnabled=$isSSOEnabled)"
    }

    override fun hashCode(): Int {
        return companyIdentifier.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ExpressServerDiscoveryInput) {
            return false
        }
        return companyIdentifier == other.companyIdentifier
    }
}

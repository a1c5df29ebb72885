/*
 * Holds the chosen Express server and its flags, and builds the SSO and landing URLs from the base
 * URL plus the normalized company identifier. It can also write itself to JSON and read back from
 * it. fromJson reads the same keys that toJson writes, so a persisted value round-trips, and any
 * missing key or bad URL yields null.
 */
package app.auth

import app.bridge.jsonOf
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject

/**
 * Represents the chosen Express server as well as its settings.
 */
class ExpressServerConfig(
    companyIdentifier: String,
    val url: HttpUrl,
    val isLoggingEnabled: Boolean,
    val isForcedLogin: Boolean,
    val isSSOEnabled: Boolean
) : JsonSerializable<JSONObject> {

    /**
     * Trimmed and lowercased, so " ABC " and "abc" give the same path segment and JSON value.
     */
    val companyIdentifier: String = companyIdentifier.trim().lowercase()

    /**
     * The shorter form leaves forced login and SSO off.
     */
    constructor(companyIdentifier: String, url: HttpUrl, isLoggingEnabled: Boolean) : this(companyIdentifier, url, isLoggingEnabled, false, false)

    override fun toJson(): JSONObject {
        return jsonOf(
            "companyIdentifier" to companyIdentifier,
            "url" to url.toString(),
            "loggingEnabled" to isLoggingEnabled,
            "isForcedLogin" to isForcedLogin,
            "isSSOEnabled" to isSSOEnabled
        )
    }

    /** Helper because we do a little URL construction for the SSO */
    fun buildSsoUrl(): HttpUrl.Builder {
        return url.newBuilder()
            .run {
                if (isSSOEnabled) {
                    this.addPathSegment("sso")
                } else {
                    this
                }
            }
            .addPathSegment(companyIdentifier)
    }

    /**
     * Appends api-comp/reporting/landing and then the company segment to the base URL.
     */
    fun buildLandingUrl(): HttpUrl.Builder {
        return url.newBuilder()
            .addPathSegments("api-comp/reporting/landing")
            .addPathSegment(companyIdentifier)
    }

    companion object {
        fun fromJson(persistedValue: JSONObject): ExpressServerConfig? {
            return try {
                ExpressServerConfig(
                    persistedValue.getString("companyIdentifier"),
                    persistedValue.getString("url").toHttpUrl(),
                    persistedValue.getBoolean("loggingEnabled"),
                    persistedValue.getBoolean("isForcedLogin"),
                    persistedValue.getBoolean("isSSOEnabled")
                )
            } catch (ignore: Exception) {
                // Any missing key, wrong type or unparsable URL discards the whole record rather
                // than restoring part of it.
                null
            }
        }
    }
}

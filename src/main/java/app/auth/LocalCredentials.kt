package app.auth

import app.bridge.jsonOf
import com.nordebex.core.FeatureState
import org.json.JSONObject
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

data class LocalCredentials(
    val biometricEnabled: Boolean = false,
    val status: FeatureState = FeatureState.Disabled,
    val pinSHA256: String = "",
    val pinTriesRemaining: Int = MaxPinRetries,
    val revalidationInterval: Duration = 0.seconds,
    val validationCompanyId: String? = null,
    val validationDate: Instant? = null,
) : JsonSerializable<JSONObject> {

    /**
     * Whether login is required. False when disabled or required but we have a PIN configured.
     */
    val isLoginRequired get() = status == FeatureState.Required && hasPin().not()

    /**
     * True if the user has a PIN configured and revalidation is required
     */
    val isValidationExpired get() = hasPin() && validationDate?.let { clock.now() > it } ?: false

    /**
     * Returns true unless the status is disabled
     */
    fun isEnabled(): Boolean = status != FeatureState.Disabled

    fun isBiometricEnabled() = biometricEnabled

    /**
     * Returns the next validation time
     */
    fun getNextRevalidation(): Instant {
        // For example, an interval of 300 seconds gives now plus 5 minutes. The default zero
        // interval gives now.
        return clock.now() + revalidationInterval
    }

    /**
     * Clears PIN-related state
     */
    internal fun clearPin(): LocalCredentials {
        // Tries are reset to 3, and the validation company and date are dropped. The biometric
        // flag, status and interval are kept.
        return copy(
            pinSHA256 = "",
            pinTriesRemaining = MaxPinRetries,
            validationCompanyId = null,
            validationDate = null,
        )
    }

    /**
     * The interval is stored in whole seconds, so any sub-second part is lost. The date is stored
     * as epoch milliseconds, or null when absent.
     */
    override fun toJson() = jsonOf(
        "biometricEnabled" to biometricEnabled,
        "status" to status,
        "pinSHA256" to pinSHA256,
        "pinTriesRemaining" to pinTriesRemaining,
        "revalidationIntervalInSeconds" to revalidationInterval.inWholeSeconds,
        "validationCompanyId" to validationCompanyId,
        "validationTimeSince1970" to validationDate?.toEpochMilliseconds()
    )


    /**
     * Returns true if the user has configured a PIN
     */
    fun hasPin(): Boolean {
        // An empty hash means no PIN is set. clearPin relies on this.
        return pinSHA256.length > 0
    }

    /**
     * Returns true if the sha256-hashed PIN is correct, and the number of tries remaining
     */
    fun checkPin(sha256: String): Pair<Boolean, Int> {
        // The new count is not stored here, so the caller must persist it. A mismatch is not
        // clamped at zero: with 0 tries left it returns -1.
        return if (sha256 == pinSHA256) Pair(true, MaxPinRetries)
        else Pair(false, pinTriesRemaining - 1)
    }

    companion object {
        internal const val MaxPinRetries = 3

        /**
         * A single system clock is shared by isValidationExpired and getNextRevalidation.
         */
        private val clock: Clock = Clock.System

        fun fromJson(persistedValue: JSONObject) : LocalCredentials? {
            // If any of these four keys is missing, the result is null. biometricEnabled,
            // validationCompanyId (absent when null) and validationTimeSince1970 are optional.
            return if (
                persistedValue.has("pinSHA256") &&
                persistedValue.has("revalidationIntervalInSeconds") &&
                persistedValue.has("pinTriesRemaining") &&
                persistedValue.has("status")
            ) {
                // The company id is lowercased on read but written as-is. A missing date reads as
                // 0 and is treated as absent, so an epoch-zero date does not round-trip.
                LocalCredentials(
                    biometricEnabled = persistedValue.optBoolean("biometricEnabled", false),
                    status = FeatureState.values().firstOrNull {
                        // An unknown status name falls back to Disabled instead of failing.
                        it.name == persistedValue.getString("status")
                    } ?: FeatureState.Disabled,
                    pinSHA256 = persistedValue.getString("pinSHA256"),
                    pinTriesRemaining = persistedValue.getInt("pinTriesRemaining"),
                    revalidationInterval = persistedValue.getInt("revalidationIntervalInSeconds")
                        .seconds,
                    validationCompanyId = persistedValue.optString("validationCompanyId", null)
                        ?.lowercase(),
                    validationDate = persistedValue.optLong("validationTimeSince1970")
                        .takeIf { it != 0L }?.let { Instant.fromEpochMilliseconds(it) }
                )
            } else {
                null
            }
        }
    }
}

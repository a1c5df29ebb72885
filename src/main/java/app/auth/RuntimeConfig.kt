/*
 * Wraps Firebase Remote Config. push sets a 12-hour minimum fetch interval and a default for every
 * key. reload fetches and activates, then turns the active values into cached fields: a set of
 * company ids from the share-feedback map, a StoreConfig from the force-update keys, and the
 * allowed-roles regex. lastUpdated is set only when both steps succeed, and any failure comes back
 * as a failed Result.
 */
package app.auth

import app.coroutines.deliverResult
import app.logging.AppLogger
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.tasks.await
import kotlinx.datetime.Instant
import org.json.JSONObject

class RuntimeConfig : StateSink<Unit>, Reloadable {
    init {
        StoreConfig.getDefault()
    }

    /** Cached allowed roles pattern regex. */
    var allowedRolesPattern: Regex? = null
        private set

    /** Cached set of company IDs that should forcefully remove "Share feedback" row. */
    private var forceRemoveTargets: Set<String> = emptySet()

    private var fetchInProgress = false
    private val lastUpdatedState = StateDelegate.create<Instant?>(null)
    private var lastUpdated: Instant? by lastUpdatedState

    // region StateSink<Unit>

    override fun push(configuration: Unit) {
        val config = remoteConfig
        config.setConfigSettingsAsync(
            remoteConfigSettings {
                // 12 hours gives 43200 seconds; a fetch within that window is served from
                // Firebase's cache.
                minimumFetchIntervalInSeconds = refreshInterval.inWholeSeconds
            },
        )
        // Defaults make every key readable before the first fetch; forceUpdateRequired defaults to
        // "no", so the update stays disabled.
        config.setDefaultsAsync(
            mapOf(
                KEY_FORCE_REMOVE_SHARE_FEEDBACK_TARGET_COMPANIES to "{}",
                KEY_FORCE_UPDATE_APP_STORE_URL to "",
                KEY_FORCE_UPDATE_REQUIRED to "no",
                KEY_FORCE_UPDATE_TARGET_COMPANIES to "",
                KEY_FORCE_UPDATE_TARGET_VERSION to "0.0.0.0",
                KEY_USER_ROLE_ALLOW_PATTERN to "",
            ),
        )
    }
    // endregion

    // region Reloadable

    override suspend fun reload(): Result<Unit> {
        return deliverResult(
            runCatching {
                val result = fetchAndActivate()
                applyConfig()
                lastUpdated = result
            }.also {
                // also runs for both outcomes, so the flag is cleared even when the fetch throws.
                fetchInProgress = false
            },
        )
    }
    // endregion

    // region helpers

    /**
     * Fetches and activates Remote Config and returns the time of the last successful fetch.
     * Errors are logged and rethrown.
     */
    private suspend fun fetchAndActivate(): Instant {
        return try {
            // await suspends until the Firebase task finishes and throws if it failed.
            val status = remoteConfig.fetchAndActivate().await()
            AppLogger.logInfo("RemoteRuntimeConfig: Firebase Remote Config fetch/activate status $status")

            // This is the time of the last successful fetch, which reload stores as lastUpdated.
            Instant.fromEpochMilliseconds(remoteConfig.info.fetchTimeMillis)
        } catch (ex: Exception) {
            AppLogger.logError("RemoteRuntimeConfig: Error while fetching/activating Firebase Remote Config", ex)
            throw ex
        }
    }

    private fun applyConfig() {
        val config = remoteConfig
        // Only keys whose value is true are kept, so {"a": true, "b": false} gives {"a"};
        // malformed JSON yields an empty set rather than failing reload.
        forceRemoveTargets = runCatching {
            JSONObject(config.getString(KEY_FORCE_REMOVE_SHARE_FEEDBACK_TARGET_COMPANIES))
        }.map { json ->
            json.keys().asSequence().filter { json.optBoolean(it) }
        }.getOrNull()?.toSet().orEmpty()

        // Only the exact string "yes" enables the update; "Yes" or "true" leave it off.
        StoreConfig(
            targetVersion = config.getString(KEY_FORCE_UPDATE_TARGET_VERSION),
            storeUrl = config.getString(KEY_FORCE_UPDATE_APP_STORE_URL),
            enabled = config.getString(KEY_FORCE_UPDATE_REQUIRED) == "yes",
            targetCompanyIdentifierPattern = config.getString(KEY_FORCE_UPDATE_TARGET_COMPANIES),
        )

        // Compile allowed roles pattern regex
        val pattern = config.getString(KEY_USER_ROLE_ALLOW_PATTERN).takeIf { it.isNotBlank() }
        // A blank pattern, or one that fails to compile, leaves this null; a compile failure is
        // logged but does not fail reload.
        allowedRolesPattern = pattern?.runCatching {
            Regex(this)
        }?.onFailure { e ->
            AppLogger.logError("Could not parse allowed roles pattern", e)
        }?.getOrNull()
    }
    // endregion

    // region properties

    private val refreshInterval = 12.toDuration(DurationUnit.HOURS)

    private val remoteConfig: FirebaseRemoteConfig get() = Firebase.remoteConfig
    // endregion

    private companion object {
        const val KEY_FORCE_UPDATE_TARGET_VERSION = "forceUpdateTargetVersion"
        const val KEY_FORCE_UPDATE_APP_STORE_URL = "forceUpdateAppStoreUrl"
        const val KEY_FORCE_UPDATE_REQUIRED = "forceUpdateRequired"
        const val KEY_FORCE_UPDATE_TARGET_COMPANIES = "forceUpdateTargetCompanies"
        const val KEY_FORCE_REMOVE_SHARE_FEEDBACK_TARGET_COMPANIES = "forceRemoveShareFeedbackTargetCompanies"
        const val KEY_USER_ROLE_ALLOW_PATTERN = "userRoleAllowPattern"
    }
}

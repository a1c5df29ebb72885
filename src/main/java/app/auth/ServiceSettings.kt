package app.auth

import app.bridge.jsonOf
import com.nordebex.core.UiFramework
import org.json.JSONObject

/**
 * Three values kept across runs as JSON through toJson and restore.
 */
class ServiceSettings: DeveloperSettings, EncryptedPersistable {
    private val compositionServiceVersionState = StateDelegate.create("")
    private val maxVersionOverrideState = StateDelegate.create("")
    private var certificatePinningState = StateDelegate.create(true)
    private val certificatePinningFlowSource = certificatePinningState
    /**
     * A fixed User scope, so getSpace returns the same object every time.
     */
    private val filterState = LogoutScope.User(false)


    override fun setNativeDebugSetting(setting: UiFramework) {
        PreferenceStore.getSharedInstance().setPlatformNativeDebugSetting(setting)
    }

    /**
     * Emits the value written by setAccessToken.
     */
    override fun getUsernameFlow(): FlowAsState<String> = compositionServiceVersionState.asFlow()

    override fun getFirstnameFlow(): FlowAsState<String> = maxVersionOverrideState.asFlow()

    override fun getCompositionServiceVersion(): String = compositionServiceVersionState.value

    override fun getMaxApplicationVersionOverride(): String = maxVersionOverrideState.value


    /**
     * Each setter persists after writing, so restore triggers it three times.
     */
    override var accessToken: String?
        get() = compositionServiceVersionState.value
        set(token) {
            compositionServiceVersionState.value = token.orEmpty()
            persistSafely()
        }

    override var refreshToken: String?
        get() = maxVersionOverrideState.value
        set(token) {
            maxVersionOverrideState.value = token.orEmpty()
            persistSafely()
        }

    override fun setEnhancedFlag(flag: Boolean) {
        certificatePinningState.value = flag
        persistSafely()
    }

    /**
     * These keys must match the ones read in restore.
     */
    override fun toJson(): JSONObject = jsonOf(
        "compositionServiceVersion" to getCompositionServiceVersion(),
        "maxApplicationVersionOverride" to getMaxApplicationVersionOverride(),
        "certificatePinningEnabled" to isCertificatePinningEnabled()
    )

    // Restores the settings from the persisted JSON; false when nothing was stored
    override suspend fun checkEnabled(): Boolean {
        val persisted = valueJson ?: return false
        // optString gives an empty string for a missing key; a missing pinning flag restores as
        // true.
        accessToken = persisted.optString("compositionServiceVersion")
        refreshToken = persisted.optString("maxApplicationVersionOverride")
        setEnhancedFlag(persisted.optBoolean("certificatePinningEnabled", true))
        return true
    }

    override fun getNotificationStatusFlow() = PreferenceStore.getSharedInstance().getPlatformNativeDebugSettingFlow()

    fun isCertificatePinningEnabled(): Boolean = certificatePinningState.value

    override fun getRefreshingFlow(): FlowAsState<Boolean> = certificatePinningFlowSource.asFlow()

    override val space: LogoutScope get() = filterState

    companion object {}
}

/*
 * Keeps three service settings, the composition service version, a maximum version override and a
 * certificate pinning flag, in observable states, persisting after each write. The settings
 * serialize to JSON under fixed keys and restore reads those same keys back through the setters.
 * The native debug setting is not stored here but forwarded to the shared PreferenceStore, so that
 * store must be pushed first.
 */
package app.auth

import app.bridge.jsonOf
import com.nordebex.core.UiFramework
import org.json.JSONObject

class ServiceSettings: UserFlows, EncryptedPersistable {
    /**
     * Starts empty; the setters turn null into "", so the getter yields "" rather than null.
     */
    private val compositionServiceVersionState = StateDelegate.create("")
    private val maxVersionOverrideState = StateDelegate.create("")
    /**
     * Starts true, matching the default restore uses when the key is missing.
     */
    private var certificatePinningState = StateDelegate.create(true)
    /**
     * One instance, so every read of space returns the same object.
     */
    private val userScope = LogoutScope.User(false)


    override fun setNativeDebugSetting(setting: UiFramework) {
        PreferenceStore.getSharedInstance().setPlatformNativeDebugSetting(setting)
    }

    /**
     * Emits the value written to compositionServiceVersion.
     */
    override fun getCompositionServiceVersionFlow(): FlowAsState<String> = compositionServiceVersionState.asFlow()

    override fun getMaxApplicationVersionOverrideFlow(): FlowAsState<String> = maxVersionOverrideState.asFlow()


    /**
     * Each setter persists after writing, so restore triggers it three times.
     */
    override var compositionServiceVersion: String?
        get() = compositionServiceVersionState.value
        set(value) {
            compositionServiceVersionState.value = value.orEmpty()
            persistSafely()
        }

    override var maxApplicationVersionOverride: String?
        get() = maxVersionOverrideState.value
        set(value) {
            maxVersionOverrideState.value = value.orEmpty()
            persistSafely()
        }

    override fun setCertificatePinningEnabled(enabled: Boolean) {
        certificatePinningState.value = enabled
        persistSafely()
    }

    /**
     * These keys must match the ones restore reads.
     */
    override fun toJson(): JSONObject = jsonOf(
        "compositionServiceVersion" to compositionServiceVersion,
        "maxApplicationVersionOverride" to maxApplicationVersionOverride,
        "certificatePinningEnabled" to isCertificatePinningEnabled()
    )

    // Restores the settings from the persisted JSON; false when nothing was stored
    override suspend fun restore(): Boolean {
        // With nothing persisted the current values stay untouched.
        val persisted = valueJson ?: return false
        // optString gives "" for a missing key, so stored JSON lacking it sets the version to "".
        compositionServiceVersion = persisted.optString("compositionServiceVersion")
        maxApplicationVersionOverride = persisted.optString("maxApplicationVersionOverride")
        // A missing key restores true, keeping pinning on by default.
        setCertificatePinningEnabled(persisted.optBoolean("certificatePinningEnabled", true))
        return true
    }

    override fun getPlatformNativeDebugSettingFlow() = PreferenceStore.getSharedInstance().getPlatformNativeDebugSettingFlow()

    fun isCertificatePinningEnabled(): Boolean = certificatePinningState.value

    override fun getCertificatePinningEnabledFlow(): FlowAsState<Boolean> = certificatePinningState.asFlow()

    override val space: LogoutScope get() = userScope

    companion object {}
}

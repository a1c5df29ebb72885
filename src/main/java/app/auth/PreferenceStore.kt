/*
 * Wraps one private SharedPreferences file, exposing each setting as an observable state that
 * backs a private delegated property. Public getters, setters and flows all go through those
 * states, so a write is seen by the matching flow. The single shared instance is made by the
 * companion's push(Context); getSharedInstance before that push fails because the instance is
 * lateinit.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences
import app.util.enumPreference
import com.nordebex.core.SettingKey
import com.nordebex.core.UiFramework

class PreferenceStore private constructor(private val preferences: SharedPreferences) {
    /**
     * The parser lambda maps a stored string to the UiFramework constant with that name; any
     * unmatched string, such as a misspelled name, yields Unset.
     */
    private val platformNativeDebugState = preferences.enumPreference<UiFramework>(SettingKey.DefaultSettingKey.PlatformNativeDebugSetting.value) { key -> UiFramework.values().find { it.name == key} ?: UiFramework.Unset }
    // The public setters below take the private accessors' JVM names, so these are renamed.
    @set:JvmName("storePlatformNativeDebugSetting")
    private var platformNativeDebugSetting by platformNativeDebugState
    fun getPlatformNativeDebugSettingFlow() = platformNativeDebugState.asFlow()

    private val platformNativeEnabledState = preferences.observeBoolean(SettingKey.DefaultSettingKey.PlatformNativeEnabled, true)
    @set:JvmName("storePlatformNativeEnabled")
    private var platformNativeEnabled by platformNativeEnabledState
    fun getPlatformNativeEnabledFlow() = platformNativeEnabledState.asFlow()

    private val lastUserDirectoryState = preferences.observeString(SettingKey.DefaultSettingKey.LastUserDirectory)
    /**
     * The getter is renamed too, because getLastUserDirectory below would otherwise clash with the
     * property getter's JVM name.
     */
    @set:JvmName("storeLastUserDirectory")
    @get:JvmName("loadLastUserDirectory")
    private var lastUserDirectory: String? by lastUserDirectoryState
    /**
     * FileContainer reads this to reload the last user and writes it on each switch; writing null
     * clears it.
     */
    fun getLastUserDirectory() = lastUserDirectory
    fun setLastUserDirectory(arg: String?) {
        lastUserDirectory = arg
    }

    private val expressLookupState = preferences.observeString(SettingKey.DefaultSettingKey.ExpressLookupIdentifierUserInput)
    @set:JvmName("storeExpressLookupIdentifierUserInput")
    @get:JvmName("loadExpressLookupIdentifierUserInput")
    private var expressLookupIdentifierUserInput by expressLookupState
    fun getExpressLookupIdentifierUserInput(): String? {
        return expressLookupIdentifierUserInput
    }
    fun setExpressLookupIdentifierUserInput(id: String?) {
        expressLookupIdentifierUserInput = id
    }

    private val termsOfUseState = preferences.observeBoolean(SettingKey.DefaultSettingKey.TermsOfUseAgreed, false)
    @set:JvmName("storeTermsOfUseAgreed")
    private var termsOfUseAgreed by termsOfUseState
    /**
     * Terms agreement has no plain getter; callers read it through this flow.
     */
    fun getTermsOfUseAgreedFlow() = termsOfUseState.asFlow()
    fun setTermsOfUseAgreed(flag: Boolean) {
        termsOfUseAgreed = flag
    }

    fun setPlatformNativeDebugSetting(value: UiFramework) {
        platformNativeDebugSetting = value
    }

    fun setPlatformNativeEnabled(enabled: Boolean) {
        platformNativeEnabled = enabled
    }

    companion object: StateSink<Context> {
        private lateinit var shared: PreferenceStore

        fun getSharedInstance() = shared

        override fun push(configuration: Context) {
            // Each push replaces the shared instance, so states taken from an earlier instance are
            // no longer the shared ones.
            shared = PreferenceStore(configuration.getSharedPreferences("zalbetiaPreferences", Context.MODE_PRIVATE))
        }
    }
}

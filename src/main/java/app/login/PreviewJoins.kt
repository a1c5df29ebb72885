package app.login

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import app.auth.ActionSource
import app.auth.AsyncFlagSource
import app.auth.CipherKeyProvider
import app.auth.FeatureSession
import app.auth.FlowAsState
import app.auth.JsonSerializable
import app.auth.Language
import app.auth.LanguageTag
import app.auth.UserProfile
import app.auth.ObservableSession
import app.auth.StateDelegate
import app.auth.LogoutScope
import app.auth.WebViewStateProvider
import app.auth.UserFlows
import com.nordebex.core.UiFramework
import org.json.JSONObject

/*
 * Joins of the preview placeholders (Stub*, Preview*, EmptyStateSource, DefaultPlatformState,
 * NavigationDefaults and the composables that use them) to the names they are called by.
 */

/** What DefaultPlatformState takes from its support: nothing is stored or read back. */
internal interface PlatformStateSupport : JsonSerializable<JSONObject>, AsyncFlagSource {
    fun snapshot(): LogoutScope = error("Not needed")

    fun clearState() {}

    override fun toJson(): JSONObject = error("Not needed")

    override suspend fun restore(): Boolean = false
}

/** The debug settings of the placeholders: DefaultPlatformState's fixed values; every change is ignored. */
object StubBadgeState : UserFlows {
    override fun getCompositionServiceVersionFlow(): FlowAsState<String> = DefaultPlatformState.usernameFlow
    override fun getMaxApplicationVersionOverrideFlow(): FlowAsState<String> = DefaultPlatformState.firstnameFlow
    override fun getPlatformNativeDebugSettingFlow(): FlowAsState<UiFramework> = DefaultPlatformState.uiFrameworkFlow
    override fun getCertificatePinningEnabledFlow(): FlowAsState<Boolean> = StateDelegate.create(false).asFlow()
    override fun setNativeDebugSetting(nativeDebugSetting: UiFramework) = DefaultPlatformState.setUiFramework(nativeDebugSetting)
    override var compositionServiceVersion: String?
        get() = null
        set(_) {}
    override var maxApplicationVersionOverride: String?
        get() = null
        set(_) {}
    override fun setCertificatePinningEnabled(enabled: Boolean) {}
    override suspend fun restore(): Boolean = DefaultPlatformState.restore()
}


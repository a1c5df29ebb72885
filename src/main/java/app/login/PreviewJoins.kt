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

/** A state holder's value as the flow it is observed through. */
internal val <T> StateDelegate<T>.space: FlowAsState<T> get() = asFlow()

internal fun <T> StateDelegate.Companion.of(value: T): StateDelegate<T> = StateDelegate.create(value)

internal fun <T> StateDelegate<T>.asObservable(): FlowAsState<T> = asFlow()

internal fun LanguageTag.Companion.defaultValue(): LanguageTag = LanguageTag.default

internal fun PreviewViewSession.getLanguage(): Language = language

internal val NavigationComposables.instance: NavigationComposables get() = this

/** The back arrow that forwards its click to the activity's back dispatcher. */
@Composable
fun InvokeBackHandler() = BackHandlerEffect()

/** What DefaultPlatformState takes from its support: nothing is stored or read back. */
internal interface PlatformStateSupport : JsonSerializable<JSONObject>, AsyncFlagSource {
    fun snapshot(): LogoutScope = error("Not needed")

    fun clearState() {}

    override fun toJson(): JSONObject = error("Not needed")

    override suspend fun restore(): Boolean = false
}

/** The placeholders of NavigationDefaults, under its names. */
internal val StubFeatureAccess: FeatureSession get() = StubSession
internal val StubLaunchSequence: CipherKeyProvider get() = PreviewViewSession
internal val StubNavigationHost: ObservableSession get() = StubLoginSession
internal val StubTabsProvider: WebViewStateProvider get() = PreviewMobileConfig
internal val StubNudgeVisibilityPolicy: UserProfile get() = StubUserProfile
internal val StubBottomBarState: ActionSource get() = EmptyStateSource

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

/** The error screen in the form the placeholder composables call it. */
@Composable
fun ErrorView(
    navBadgeState: StubBadgeState,
    navigationHost: ObservableSession,
    @DrawableRes iconId: Int,
    @StringRes titleId: Int,
    @StringRes messageId: Int,
) = ErrorView(report = navBadgeState, manager = navigationHost, iconResId = iconId, titleResId = titleId, messageResId = messageId)

/** The debug screen in the form the placeholder composables call it. */
@Composable
fun DebugSettingsScreen(
    navBadgeState: StubBadgeState,
    bottomBarState: ActionSource,
    tabsProvider: WebViewStateProvider,
    navigationHost: ObservableSession,
) = DebugSettingsScreen(debugSettings = navBadgeState, featureFlags = bottomBarState, mobileConfig = tabsProvider, session = navigationHost)

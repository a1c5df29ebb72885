/*
 * Answers the debug-settings interface from DefaultPlatformState. The two version flows read its
 * username and first-name flows, and the UI framework is read from and written to it. The two
 * version properties read null and drop writes, and restore passes through.
 */
package app.login

import app.auth.FlowAsState
import app.auth.StateDelegate
import app.auth.UserFlows
import com.nordebex.core.UiFramework

/** The debug settings of the placeholders: DefaultPlatformState's fixed values; every change is ignored. */
object StubBadgeState : UserFlows {
    override fun getCompositionServiceVersionFlow(): FlowAsState<String> = DefaultPlatformState.usernameFlow
    override fun getMaxApplicationVersionOverrideFlow(): FlowAsState<String> = DefaultPlatformState.firstnameFlow
    override fun getPlatformNativeDebugSettingFlow(): FlowAsState<UiFramework> = DefaultPlatformState.uiFrameworkFlow
    /**
     * A new flow fixed at false on each call, so no two callers share one.
     */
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

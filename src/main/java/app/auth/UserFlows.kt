/*
 * Extends SessionStore with four setting accessors, each returned as a FlowAsState of its own
 * type.
 */
package app.auth

import com.nordebex.core.UiFramework

interface UserFlows : SessionStore {
    fun getCompositionServiceVersionFlow(): FlowAsState<String>
    fun getMaxApplicationVersionOverrideFlow(): FlowAsState<String>
    fun getPlatformNativeDebugSettingFlow(): FlowAsState<UiFramework>
    fun getCertificatePinningEnabledFlow(): FlowAsState<Boolean>
}

/*
 * Groups the enhanced web view flag, the hybrid switch and the native debug framework setting.
 */
package app.auth

import com.nordebex.core.UiFramework

data class ContainerModeConfiguration(
    val enhancedWebViewFeatureFlag: Boolean,
    val hybridEnabled: Boolean,
    val platformNativeDebugSetting: UiFramework
)

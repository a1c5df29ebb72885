/*
 * Packs two Booleans and a UiFramework into one ContainerModeConfiguration, passing them to its
 * constructor in the order they are received.
 */
package com.nordebex.core

import app.auth.ContainerModeConfiguration

class ConfigCombiner : suspend (Boolean, Boolean, UiFramework) -> ContainerModeConfiguration {
    override suspend fun invoke(enhancedWebViewFeatureFlag: Boolean, hybridEnabled: Boolean, platformNativeDebugSetting: UiFramework): ContainerModeConfiguration =
        ContainerModeConfiguration(enhancedWebViewFeatureFlag, hybridEnabled, platformNativeDebugSetting)
}

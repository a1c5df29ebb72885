/*
 * Forwards each ContainerModeConfiguration it is invoked with to the DefaultAppState it was built
 * with, returning nothing.
 */
package com.nordebex.core

import app.auth.ContainerModeConfiguration

class ContainerModeConfigHandler(private val defaultAppState: DefaultAppState) : suspend (ContainerModeConfiguration) -> Unit {
    override suspend fun invoke(configuration: ContainerModeConfiguration) {
        defaultAppState.onContainerModeConfigurationReceived(configuration)
    }
}

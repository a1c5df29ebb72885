package com.nordebex.core

import app.auth.ContainerModeConfiguration

class ContainerModeConfigHandler(private val defaultAppState: DefaultAppState) : suspend (ContainerModeConfiguration) -> Unit {
    override suspend fun invoke(p1: ContainerModeConfiguration) {
        // Returns only after the state has handled the configuration, and its exceptions
        // propagate.
        defaultAppState.onContainerModeConfigurationReceived(p1)
    }
}

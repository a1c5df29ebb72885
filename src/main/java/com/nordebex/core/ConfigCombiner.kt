package com.nordebex.core

import app.auth.ContainerModeConfiguration

class ConfigCombiner : suspend (Boolean, Boolean, UiFramework) -> ContainerModeConfiguration {
    /**
     * Order matters: both Booleans go to the constructor by position, so swapping them goes
     * unnoticed.
     */
    override suspend fun invoke(p1: Boolean, p2: Boolean, p3: UiFramework): ContainerModeConfiguration =
        ContainerModeConfiguration(p1, p2, p3)
}

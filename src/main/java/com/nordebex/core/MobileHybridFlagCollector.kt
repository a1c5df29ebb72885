/*
 * Emits the isMobileHybridEnabled field of each MobileConfigValues to the downstream collector, so
 * each mobile config update becomes a Boolean update.
 */
package com.nordebex.core

import app.auth.MobileConfigValues
import kotlinx.coroutines.flow.FlowCollector

class MobileHybridFlagCollector(
    private val downstreamCollector: FlowCollector<Boolean>
) : FlowCollector<MobileConfigValues> {
    override suspend fun emit(value: MobileConfigValues) {
        downstreamCollector.emit(value.isMobileHybridEnabled)
    }
}

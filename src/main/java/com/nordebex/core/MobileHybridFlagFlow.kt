/*
 * Turns a MobileConfigValues flow into a Boolean flow: each collect call collects the source
 * through a MobileHybridFlagCollector that wraps the caller's collector.
 */
package com.nordebex.core

import app.auth.MobileConfigValues
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MobileHybridFlagFlow(
    private val sourceFlow: Flow<MobileConfigValues>
) : Flow<Boolean> {
    override suspend fun collect(downstreamCollector: FlowCollector<Boolean>) {
        sourceFlow.collect(MobileHybridFlagCollector(downstreamCollector))
    }
}

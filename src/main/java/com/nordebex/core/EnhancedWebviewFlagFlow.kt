/*
 * Turns a FeatureFlagsValues flow into a Boolean flow: each collect call collects the source
 * through an EnhancedWebviewFlagCollector that wraps the caller's collector.
 */
package com.nordebex.core

import app.auth.FeatureFlagsValues
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnhancedWebviewFlagFlow(
    private val sourceFlow: Flow<FeatureFlagsValues>
) : Flow<Boolean> {
    override suspend fun collect(downstreamCollector: FlowCollector<Boolean>) {
        sourceFlow.collect(EnhancedWebviewFlagCollector(downstreamCollector))
    }
}

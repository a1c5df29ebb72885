/*
 * Turns a FeatureFlagsValues flow into a Boolean flow: each collect call collects the source
 * through a MappedCollector that wraps the caller's collector.
 */
package com.nordebex.core

import app.auth.FeatureFlagsValues
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val sourceFlow: Flow<FeatureFlagsValues>
) : Flow<Boolean> {
    override suspend fun collect(downstreamCollector: FlowCollector<Boolean>) {
        sourceFlow.collect(MappedCollector(downstreamCollector))
    }
}

/*
 * Emits the enableFalkorWebApiGateway field of each FeatureFlagsValues to the downstream
 * collector, dropping the other fields.
 */
package com.nordebex.core

import app.auth.FeatureFlagsValues
import kotlinx.coroutines.flow.FlowCollector

class MappedCollector(
    private val downstreamCollector: FlowCollector<Boolean>
) : FlowCollector<FeatureFlagsValues> {
    override suspend fun emit(value: FeatureFlagsValues) {
        downstreamCollector.emit(value.enableFalkorWebApiGateway)
    }
}

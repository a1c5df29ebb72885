/*
 * Maps each FeatureFlagsValues it receives to its enableMobileEnhancedWebview field and emits that
 * Boolean to the wrapped downstream collector.
 */
package com.nordebex.core

import app.auth.FeatureFlagsValues
import kotlinx.coroutines.flow.FlowCollector

class EnhancedWebviewFlagCollector(
    private val downstreamCollector: FlowCollector<Boolean>
) : FlowCollector<FeatureFlagsValues> {
    override suspend fun emit(value: FeatureFlagsValues) {
        downstreamCollector.emit(value.enableMobileEnhancedWebview)
    }
}

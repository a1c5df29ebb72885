/*
 * Maps each feature flag snapshot to its enableMMFeedbackScreen value, emitted downstream as a
 * Boolean.
 */
package com.nordebex.core

import app.auth.FeatureFlagsValues
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private class ShouldShowFlowMapper(
    private val upstream: Flow<FeatureFlagsValues>,
) : Flow<Boolean> by upstream.map({ it.enableMMFeedbackScreen })

/*
 * Maps each emitted login state to true when it is LoggedOut, otherwise false.
 */
package com.nordebex.core

import app.auth.LoginState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private class FeatureFlagsFlowMapper(
    private val upstream: Flow<LoginState>,
) : Flow<Boolean> by upstream.map({ it == LoginState.LoggedOut })

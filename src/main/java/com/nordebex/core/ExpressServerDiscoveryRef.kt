/*
 * Adapts a callback taking an ExpressServerConfig and a continuation into a direct call of
 * DefaultAppState.onExpressServerDiscovered.
 */
package com.nordebex.core

import app.auth.ExpressServerConfig
import kotlin.coroutines.Continuation

/**
 * @suppress
 */
internal class ExpressServerDiscoveryRef(private val receiver: DefaultAppState): Function2<ExpressServerConfig, Continuation<Unit>, Unit> {
	override fun invoke(config: ExpressServerConfig, continuation: Continuation<Unit>): Unit = receiver.onExpressServerDiscovered(config)
}

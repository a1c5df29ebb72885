/*
 * Forwards each boolean flag value from a continuation-taking callback to
 * DefaultAppState.onFalkorFlagToggled.
 */
package com.nordebex.core

import kotlin.coroutines.Continuation

/**
 * @suppress
 */
internal class FalkorFlagRef(private val receiver: DefaultAppState): Function2<Boolean, Continuation<Unit>, Unit> {
	override fun invoke(enabled: Boolean, continuation: Continuation<Unit>): Unit = receiver.onFalkorFlagToggled(enabled)
}

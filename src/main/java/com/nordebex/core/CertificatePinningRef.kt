/*
 * Adapts a boolean-and-continuation callback so each toggle value reaches
 * DefaultAppState.onCertificatePinningToggled.
 */
package com.nordebex.core

import kotlin.coroutines.Continuation

/**
 * @suppress
 */
internal class CertificatePinningRef(private val receiver: DefaultAppState): Function2<Boolean, Continuation<Unit>, Unit> {
	override fun invoke(enabled: Boolean, continuation: Continuation<Unit>): Unit = receiver.onCertificatePinningToggled(enabled)
}

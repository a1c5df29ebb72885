package com.nordebex.core

import app.auth.Language
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only pairs whose previous value is set and differs from the current one.
 * @suppress
 */
class ChangedValueCollector(private val collector: FlowCollector<Pair<Language?, Language>>): FlowCollector<Pair<Language?, Language>> {
	override suspend fun emit(value: Pair<Language?, Language>) {
		// Uses Language equality; the first pair, with a null previous value, never passes
		// through.
		if ((value.first != null) && (value.first != value.second)) {
			collector.emit(value)
		}
}
}

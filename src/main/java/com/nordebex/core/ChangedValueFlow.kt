/*
 * Wraps an upstream flow of Language pairs so collectors get only pairs ChangedValueCollector
 * passes.
 */
package com.nordebex.core

import app.auth.Language
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * @suppress
 */
class ChangedValueFlow(private val upstream: Flow<Pair<Language?, Language>>): Flow<Pair<Language?, Language>> {
	override suspend fun collect(collector: FlowCollector<Pair<Language?, Language>>) {
		// For example, (null, A) and (A, A) are dropped, while (A, B) passes.
		upstream.collect(ChangedValueCollector(collector = collector))
}
}

/*
 * Limits a flow of RestoreState pairs to steps into Restored.
 */
package com.nordebex.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * @suppress
 */
class RestoredStateFlow(private val upstream: Flow<Pair<RestoreState?, RestoreState>>): Flow<Pair<RestoreState?, RestoreState>> {
	override suspend fun collect(collector: FlowCollector<Pair<RestoreState?, RestoreState>>) {
		// For example, (Configured, Restored) passes, while (Corrupted, Restored) and (Restored,
		// Restored) are dropped.
		upstream.collect(RestoredStateCollector(collector = collector))
}
}

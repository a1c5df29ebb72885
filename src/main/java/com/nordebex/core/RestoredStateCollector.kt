package com.nordebex.core

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the step into [RestoreState.Restored] from an earlier or missing state.
 * @suppress
 */
class RestoredStateCollector(private val collector: FlowCollector<Pair<RestoreState?, RestoreState>>): FlowCollector<Pair<RestoreState?, RestoreState>> {
	override suspend fun emit(value: Pair<RestoreState?, RestoreState>) {
		val previous = value.first
		// Enum comparison uses declaration order, so Configured to Restored passes while Corrupted
		// to Restored or Restored to Restored is dropped.
		if ((value.second == RestoreState.Restored) && (previous == null || previous < RestoreState.Restored)) {
			collector.emit(value)
		}
}
}

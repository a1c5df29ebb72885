package com.nordebex.core

import app.auth.Role
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only pairs whose previous role is set and has another id than the current one.
 * @suppress
 */
class ServerIdChangeCollector(private val collector: FlowCollector<Pair<Role?, Role>>): FlowCollector<Pair<Role?, Role>> {
	override suspend fun emit(value: Pair<Role?, Role>) {
		// The first pair, with no previous role, is dropped, as are same-id updates.
		if ((value.first != null) && (value.first?.id != value.second.id)) {
			collector.emit(value)
		}
}
}

/*
 * Keeps only Role pairs whose previous role is set and has another id.
 */
package com.nordebex.core

import app.auth.Role
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * @suppress
 */
class ServerIdChangeFlow(private val upstream: Flow<Pair<Role?, Role>>): Flow<Pair<Role?, Role>> {
	override suspend fun collect(collector: FlowCollector<Pair<Role?, Role>>) {
		// Roles with equal ids are dropped even if their other fields differ.
		upstream.collect(ServerIdChangeCollector(collector = collector))
}
}

/*
 * Casts each upstream value to ExpressServer and emits everything from its discoveryResultFlow
 * into the collector.
 */
package com.nordebex.core

import app.auth.ExpressServer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class FlatMapLatestCollector : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // Any value that is not an ExpressServer makes this cast throw.
        val expressServer = value as ExpressServer
        // emitAll suspends until discoveryResultFlow completes.
        collector.emitAll(expressServer.discoveryResultFlow)
    }

}

/*
 * Presents a SharedPreferenceProperty as FlowAsState: value reads the entry directly, collection
 * uses one flow made per adapter.
 */
package app.util

import app.auth.FlowAsState
import kotlinx.coroutines.flow.FlowCollector

internal class EntryFlowAdapter<T>(private val entry: SharedPreferenceProperty<T>) :
    FlowAsState<T>() {
    private val valueFlow = entry.flow()

    override val value: T get() = entry.value
    override suspend fun collect(collector: FlowCollector<T>): Unit = valueFlow.collect(collector)
}

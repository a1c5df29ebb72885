package app.util

import app.auth.FlowAsState
import kotlinx.coroutines.flow.FlowCollector

internal class EntryFlowAdapter<T : Any>(private val entry: SharedPreferenceProperty<T>) :
    FlowAsState<T>() {
    private val valueFlow = entry.flow()

    override fun getValue(): T = entry.getValue()
    override suspend fun collect(collector: FlowCollector<T>): Unit = valueFlow.collect(collector)
}

/*
 * Wraps a MutableStateFlow so that one object is both a writable state holder and a collectable
 * flow. Reads, writes and collection all go straight to the backing flow.
 */
package app.auth

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class StateFlowDelegate<T>(
	private val _property: MutableStateFlow<T>
) : FlowAsState<T>(),
	StateDelegate<T> {

	constructor(initialValue: T) : this(MutableStateFlow(initialValue))

	override fun asFlow(): StateFlowDelegate<T> {
		return this
	}

	override var value: T
		get() = _property.value
		set(value) {
			_property.value = value
		}

	override suspend fun collect(collector: FlowCollector<T>) {
		_property.collect(collector)
	}
}

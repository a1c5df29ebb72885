/*
 * Supports property delegation backed by a value that can also be observed as a flow. Property
 * reads and writes go straight to value. create always returns a StateFlowDelegate.
 */
package app.auth

import kotlin.reflect.KProperty

interface StateDelegate<T> {
    var value: T

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    fun asFlow(): FlowAsState<T>

    companion object {
        fun <T> create(value: T): StateDelegate<T> {
            return StateFlowDelegate(value)
        }
    }
}

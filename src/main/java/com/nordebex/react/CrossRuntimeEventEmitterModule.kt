/*
 * Reference-counts JavaScript listeners to decide when the shared AuroraEventDispatcher singleton
 * is given an event sink. The first addListener pushes a JsEventEmitter bound to this React
 * context. removeListeners subtracts the count it is given and calls flush on the dispatcher when
 * the total lands on zero. receiveEnqueuedEvents asks the dispatcher to deliver whatever it holds
 * pending.
 */
package com.nordebex.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.concurrent.atomic.AtomicInteger

internal class CrossRuntimeEventEmitterModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val listenerCount = AtomicInteger(0)

    override fun getName(): String = "CrossRuntimeEventEmitter"

    private fun startObserving() {
        AuroraEventDispatcher.getInstance().push(JsEventEmitter(reactApplicationContext))
    }

    private fun stopObserving() {
        AuroraEventDispatcher.getInstance().flush()
    }

    // Observing starts with the first listener and stops once no listeners are left.
    @ReactMethod
    fun addListener(eventName: String) {
        if (listenerCount.getAndIncrement() == 0) {
            startObserving()
        }
    }

    @ReactMethod
    fun receiveEnqueuedEvents() {
        AuroraEventDispatcher.getInstance().flushPendingEvents()
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Only an exact hit on zero stops observing; removing more than were added leaves the
        // count negative, and a later addListener then sees no zero and does not start observing.
        if (listenerCount.addAndGet(-count) == 0) {
            stopObserving()
        }
    }
}

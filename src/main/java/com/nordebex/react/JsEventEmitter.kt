/*
 * EventSink that sends each event to JavaScript through the RCTDeviceEventEmitter module of the
 * given React context.
 */
package com.nordebex.react

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

class JsEventEmitter(private val reactContext: ReactContext) : EventSink {
  override fun emit(name: String, body: Any?) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(name, body)
  }
}

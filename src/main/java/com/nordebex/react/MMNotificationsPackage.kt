/*
 * Exposes MMNotificationsModule to React Native as its only native module, with a new one built
 * per application context, and registers no view managers.
 */
package com.nordebex.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class MMNotificationsPackage: ReactPackage {
  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()

  override fun createNativeModules(reactContext: ReactApplicationContext) = listOf<NativeModule>(MMNotificationsModule(reactContext))
}

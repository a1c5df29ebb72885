/*
 * Exposes LocalNotificationsModule to React Native, with one created per application context, and
 * registers no view managers.
 */
package com.nordebex.react

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class LocalNotificationsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) =
    listOf(LocalNotificationsModule(reactContext))

  /**
   * The explicit type arguments are needed because an untyped emptyList has nothing to infer its
   * element type from.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<View, ReactShadowNode<*>>>()
}

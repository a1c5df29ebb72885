/*
 * Registers CrossRuntimeEventEmitterModule as the package's only native module, with a new one
 * built for each application context, and supplies no view managers.
 */
package com.nordebex.react

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class CrossRuntimeEventEmitterPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(CrossRuntimeEventEmitterModule(reactContext))
  }

  /**
   * The empty list means the package contributes no native UI components.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
    return emptyList()
  }
}

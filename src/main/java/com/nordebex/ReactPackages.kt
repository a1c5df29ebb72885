package com.nordebex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.zalbetia.mobile.analytics.FirebaseLoggerModule

/**
 * The bundle switcher ("MMBundleSwitcher"), which ReactBaseActivity asks for on every React context.
 */
class BundleSwitcherPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = listOf<NativeModule>(MMBundleSwitcherModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()
}

/**
 * The app's modules that no other package registers: BridgeModule, AppMigration, CookieManager,
 * AppRestrictions, SharedPreferences and FirebaseLogger.
 */
class AppModulesPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = listOf<NativeModule>(
    BridgeModule(reactContext),
    MMAppMigrationModule(reactContext),
    MMCookieManagerModule(reactContext),
    ManagedConfigModule(reactContext),
    SharedPreferencesModule(reactContext),
    FirebaseLoggerModule(reactContext),
  )

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()
}

/**
 * Registers no native modules and no view managers.
 */
class BitmapPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = emptyList<NativeModule>()

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()
}

/**
 * Registers no native modules and no view managers.
 */
class FolderPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = emptyList<NativeModule>()

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()
}

/**
 * Registers no native modules and no view managers.
 */
class ScreenshotPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = emptyList<NativeModule>()

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()
}

/**
 * Registers no native modules and no view managers.
 */
class AppInfoPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = emptyList<NativeModule>()

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<*, *>>()
}

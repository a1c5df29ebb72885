/*
 * Builds the React Native host from autolinked packages plus a fixed list of extra ones, with its
 * JS bundle path taken from MMBundleSwitcherModule and developer support off. onCreate registers
 * the app-wide singletons first, since later steps such as the auth package and HTTP setup come
 * after them. It then configures networking, resets and prepares the JS bundles, and registers
 * orientation tracking. SoLoader is started last among React-related steps.
 */
package com.nordebex

import android.app.Application
import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import app.auth.Downloader
import app.auth.FileContainer
import app.auth.PreferenceStore
import app.auth.AppConfig
import crashreport.MDHandler
import app.logging.AppLogger
import app.coroutines.createBackgroundScope
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader
import com.zalbetia.auth.MMMobileAuthPackage
import com.nordebex.core.AESCipherKey
import com.nordebex.react.CrossRuntimeEventEmitterPackage
import com.nordebex.react.LocalNotificationsPackage
import com.nordebex.react.MMNotificationsPackage
import com.nordebex.util.DeviceInfo
import io.invertase.firebase.config.RNFirebaseRemoteConfigPackage
import io.invertase.firebase.messaging.RNFirebaseMessagingPackage
import io.invertase.firebase.notifications.RNFirebaseNotificationsPackage
import io.invertase.firebase.perf.RNFirebasePerformancePackage
import com.zalbetia.RNMobileMailerPackage
import org.wonday.orientation.OrientationActivityLifecycle

open class MainApplication : Application(), ReactApplication {

    /**
     * Built when the application object is constructed, so every ReactApplication lookup from
     * activities gets this same host.
     */
    private val reactNativeHost = object : ReactNativeHost(this) {

        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            val packages = PackageList(this@MainApplication).packages
            // Both lists are concatenated into a new list with no de-duplication, so a package
            // listed here and also autolinked would be registered twice.
            return packages + listOf<ReactPackage>(
                BundleSwitcherPackage(),
                BitmapPackage(),
                FolderPackage(),
                ScreenshotPackage(),
                MMNotificationsPackage(),
                AppInfoPackage(),
                RNFirebaseMessagingPackage(),
                RNFirebaseNotificationsPackage(),
                RNFirebaseRemoteConfigPackage(),
                RNFirebasePerformancePackage(),
                CrossRuntimeEventEmitterPackage(),
                LocalNotificationsPackage(),
                AppModulesPackage(),
                MMMobileAuthPackage(),
                RNMobileMailerPackage()
            )
        }

        override fun getJSBundleFile(): String? {
            // The bundle switcher decides which bundle file React Native loads whenever the host
            // builds an instance.
            return MMBundleSwitcherModule.getJsBundlePath(this@MainApplication)
        }
    }

    private fun initOkHttpClient() {
        val context: Context = applicationContext
        // Installs the factory that React Native's network module uses whenever it creates an
        // OkHttp client.
        OkHttpClientProvider.setOkHttpClientFactory(PinnedOkHttpClientFactory(context))
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return reactNativeHost
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.push(applicationContext)
        // AppConfig receives a pair of this application and a freshly created background scope.
        AppConfig.push(this to createBackgroundScope())
        // The default display is looked up only when the service is a DisplayManager; otherwise
        // null is passed in the device configuration.
        DeviceInfo.push(DeviceInfo.DeviceConfiguration(contentResolver, getSystemService(Context.DISPLAY_SERVICE)?.let { if (it is DisplayManager) it.getDisplay(Display.DEFAULT_DISPLAY) else null }))
        PreferenceStore.push(this)
        FileContainer.push(this)
        Downloader.push(this)
        AESCipherKey.push(this)
        initReserved()
        MMMobileAuthPackage.init("mm3-vf",
          "voices-vf",
          "authState",
          "4C7AE6C85F7FA207CB60DBE08F5E7F59B0AB93BD,E32FACD2D89297FFE97D2CB1E35C0D3E61EEAD05,66296A580B11478AA0A6E25C0AD362277E8047E1".split(",").toSet())
        initOkHttpClient()
        // The stored bundle path is reset before bundles are prepared, so preparation starts from
        // the reset state.
        MMBundleSwitcherModule.resetJsBundlePath(this)
        MMBundleSwitcherModule.prepareBundles(this)
        registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())
        SoLoader.init(this, false)
        // Runs after the factory is installed in initOkHttpClient.
        PinnedOkHttpClientFactory.configureDefault(this)
        MDHandler.push(this)
    }

    private fun initReserved() {
    }
}

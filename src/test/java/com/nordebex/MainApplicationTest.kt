package com.nordebex

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.shell.MainReactPackage
import com.google.firebase.FirebaseApp
import java.nio.file.Files
import keystore.AndroidKeyStoreProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowRestrictionsManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    private val host = RuntimeEnvironment.getApplication()
    private val before = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restoreDefaultHandler() = Thread.setDefaultUncaughtExceptionHandler(before)

    @Test
    fun onCreateRunsWholeAndEveryPackageIsRegisteredWithItsModules() {
        // The host's part, as a device gives it: Firebase's init provider, the keystore, the native
        // library folder, empty managed restrictions and the process's default crash handler.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(host)
        AndroidKeyStoreProvider.install()
        host.applicationInfo.nativeLibraryDir = Files.createTempDirectory("lib").toString()
        Shadow.extract<ShadowRestrictionsManager>(host.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle())
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }

        val app = MainApplication()
        ReflectionHelpers.callInstanceMethod<Unit>(app, "attachBaseContext", ClassParameter.from(Context::class.java, host.baseContext))
        app.onCreate()

        val packages = ReflectionHelpers.callInstanceMethod<List<ReactPackage>>(ReactNativeHost::class.java, app.reactNativeHost, "getPackages")
        assertTrue(packages.first() is MainReactPackage)
        val context = ReactApplicationContext(host)
        val modules = packages.drop(1).flatMap { it.createNativeModules(context) }.map { it.name }
        for (name in listOf("MMBundleSwitcher", "BridgeModule", "MMMobileAuth", "RNMobileMailer")) {
            assertTrue("$name in $modules", modules.any { it.contains(name) })
        }
        assertEquals(modules.size, modules.toSet().size)
    }
}

/*
 * Checks that MainApplication completes onCreate under the hosted application class and that its
 * React Native packages are complete. The package list is read from the host, and every package
 * after the first creates its native modules against one shared context.
 */
package com.nordebex

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.shell.MainReactPackage
import host.HostedMainApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    // onCreate installs the crash reporter's handler, which ends the process under Robolectric.
    @After
    fun restoreDefaultHandler() = Thread.setDefaultUncaughtExceptionHandler(null)

    @Test
    @Config(application = HostedMainApplication::class)
    fun onCreateRunsWholeAndEveryPackageIsRegisteredWithItsModules() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // getPackages is protected on ReactNativeHost, so it is called through reflection.
        val packages = ReflectionHelpers.callInstanceMethod<List<ReactPackage>>(ReactNativeHost::class.java, app.reactNativeHost, "getPackages")
        assertTrue(packages.first() is MainReactPackage)
        val context = ReactApplicationContext(app)
        val modules = packages.drop(1).flatMap { it.createNativeModules(context) }.map { it.name }
        for (name in listOf("MMBundleSwitcher", "BridgeModule", "MMMobileAuth", "RNMobileMailer")) {
            assertTrue("$name in $modules", modules.any { it.contains(name) })
        }
        // Equal sizes mean that no module name is produced twice across the packages.
        assertEquals(modules.size, modules.toSet().size)
    }
}

/*
 * Calls the start-up singletons one after another and checks the values each takes under
 * Robolectric. These are app and remote config, device info, logger context, preferences and
 * per-user file containers, the keystore-backed AES key, and the pinned HTTP client. Before every
 * test Firebase is reset and initialised and the keystore provider is installed. The long test
 * then pushes the storage singletons again to act as a restart and checks that the user folder and
 * the sealed data come back. The other tests each cover one edge case of the same singletons.
 */
package app.auth

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import app.logging.AppLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.RemoteConfigServer
import com.nordebex.PinnedOkHttpClientFactory
import com.nordebex.core.AESCipherKey
import com.nordebex.core.ProductType
import com.nordebex.core.ReleaseChannel
import com.nordebex.util.DeviceInfo
import java.io.File
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** MainApplication.onCreate's start-up singletons, called in its order. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()

    /** On a device FirebaseInitProvider does this as the process starts. */
    @Before
    fun startFirebase() {
        // Clearing the instances first lets initializeApp run in every test without meeting an
        // existing default app.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        // Robolectric has no Android keystore of its own, so a provider is installed before any
        // key is made.
        AndroidKeyStoreProvider.install()
    }

    private fun display() = (app.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)

    @Test
    fun startUpSingletonsTakeTheirValuesInOrder() {
        // The template's role pattern is read only when the queued reload runs, near the end of
        // the test.
        RemoteConfigServer.template = mapOf("userRoleAllowPattern" to "^Manager")
        val launched = java.util.ArrayDeque<Runnable>()
        // The executor only queues runnables, so nothing push launches runs until the test drains
        // the queue. This puts the remote config reload after all the later singletons.
        AppConfig.push(app to CoroutineScope(java.util.concurrent.Executor { launched.add(it) }.asCoroutineDispatcher()))
        val storage = AppConfig.shared.storage
        assertEquals(ProductType.Reporting, storage.env.jsAppType)
        assertEquals(ReleaseChannel.Dev, storage.env.buildEnv)
        assertEquals("vfmobile", storage.env.customUrlScheme)
        assertEquals("mm3", storage.appInfo.name)

        DeviceInfo.push(DeviceInfo.DeviceConfiguration(app.contentResolver, display()))
        // Robolectric's default display is classed as a phone.
        assertEquals(DeviceInfo.FormFactor.Phone, DeviceInfo.shared.formFactor)

        AppLogger.push(app)
        AppLogger.flush()
        // The logger context takes versionName from DeviceInfo, which is pushed before the logger.
        assertEquals(DeviceInfo.shared.versionName, AppLogger.context["versions"])
        // The tablet flag is stored as a string.
        assertEquals("false", AppLogger.context["tablet"])

        PreferenceStore.push(app)
        FileContainer.push(app)
        // Before any user is set, the current container is data/anonymous under filesDir;
        // switchUser creates data/<user>.
        assertEquals(File(app.filesDir, "data/anonymous"), FileContainer.getCurrentContainer().getDirectory())
        FileContainer.switchUser("u1")
        assertTrue(File(app.filesDir, "data/u1").isDirectory)

        AESCipherKey.push(app)
        // The sealed value is kept as JSON text, to be decrypted after the simulated restart.
        val sealed = AESCipherKey.getKey().encrypt("secret".toByteArray()).toJson()

        PinnedOkHttpClientFactory.configureDefault(app)
        val pins = PinnedOkHttpClientFactory.getDefaultClient().certificatePinner.pins
        // The default client carries four pins, all with the same value.
        assertEquals(4, pins.size)
        assertTrue(pins.all { it.toString() == "sha256/zSkEiHnhW1mzf1WjD66495E2oYFXcI8PL1VWwL1G8Wc=" })

        // The remote config reload that push launched runs after the other singletons are set.
        while (launched.isNotEmpty()) launched.poll()!!.run()
        // The pattern ^Manager is found at the start of "Manager of sales", so containsMatchIn is
        // true.
        assertTrue(AppConfig.shared.remoteConfig.allowedRolesPattern!!.containsMatchIn("Manager of sales"))

        // After a restart the user's folder and the data sealed with the keystore key come back.
        PreferenceStore.push(app)
        FileContainer.push(app)
        // reloadUser reads the saved user back, so the current container is data/u1 again.
        FileContainer.reloadUser()
        assertEquals(File(app.filesDir, "data/u1"), FileContainer.getCurrentContainer().getDirectory())
        AESCipherKey.push(app)
        // The key pushed again after the restart opens what the earlier key sealed.
        assertEquals("secret", AESCipherKey.getKey().decrypt(AESCipherResult.fromPersistedValue(sealed)!!).decodeToString())
    }

    @Test
    fun invalidRolePatternLeavesNoPattern() = runBlocking {
        AppLogger.push(app)
        val config = RuntimeConfig().apply { push(Unit) }
        RemoteConfigServer.template = mapOf("userRoleAllowPattern" to "(")
        // The unparsable pattern "(" still lets reload succeed, but allowedRolesPattern is then
        // null.
        assertTrue(config.reload().isSuccess)
        assertNull(config.allowedRolesPattern)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    fun largeDisplayIsTablet() {
        DeviceInfo.push(DeviceInfo.DeviceConfiguration(app.contentResolver, display()))
        assertEquals(DeviceInfo.FormFactor.Tablet, DeviceInfo.shared.formFactor)
        DeviceInfo.push(DeviceInfo.DeviceConfiguration(app.contentResolver, null))
        assertEquals(DeviceInfo.FormFactor.Unknown, DeviceInfo.shared.formFactor)
    }

    @Test
    fun managedRestrictionOverridesBundledCompany() {
        val restrictions = android.os.Bundle().apply { putString("kMMCompanyIdentifier", "acme") }
        // The shadowed RestrictionsManager supplies a managed company identifier, which EnvConfig
        // returns in place of the bundled one.
        org.robolectric.Shadows.shadowOf(app.getSystemService(Context.RESTRICTIONS_SERVICE) as android.content.RestrictionsManager)
            .setApplicationRestrictions(restrictions)
        assertEquals("acme", EnvConfig(app).getCompanyIdentifier())
    }

    @Test
    fun resetContainersFallsBackToAnonymousAndForgetsTheUser() {
        PreferenceStore.push(app)
        FileContainer.push(app)
        FileContainer.switchUser("u2")
        val container = FileContainer.getCurrentContainer()
        // Switching to the current user again keeps the same container instance.
        FileContainer.switchUser("u2")
        assertSame(container, FileContainer.getCurrentContainer())
        FileContainer.resetContainers()
        FileContainer.reloadUser()
        // After resetContainers, reloadUser finds no user, so the current container is the
        // anonymous one.
        assertSame(FileContainer.getAnonymousContainer(), FileContainer.getCurrentContainer())
    }

    @Test
    fun unpinnedClientAndUnreadableSealedData() {
        // Pushed with false, the factory builds a default client with no pins.
        PinnedOkHttpClientFactory.push(app to false)
        assertTrue(PinnedOkHttpClientFactory.getDefaultClient().certificatePinner.pins.isEmpty())
        // A persisted value holding only an iv gives null instead of throwing.
        assertNull(AESCipherResult.fromPersistedValue("{\"iv\":\"x\"}"))
    }
}

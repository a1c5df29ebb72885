package app.auth

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import app.logging.AppLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.RemoteConfigServer
import com.nordebex.core.ProductType
import com.nordebex.core.ReleaseChannel
import com.nordebex.util.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
    }

    private fun display() = (app.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)

    @Test
    fun startUpSingletonsTakeTheirValuesInOrder() {
        RemoteConfigServer.template = mapOf("userRoleAllowPattern" to "^Manager")
        val launched = java.util.ArrayDeque<Runnable>()
        RuntimeConfig2.push(app to CoroutineScope(java.util.concurrent.Executor { launched.add(it) }.asCoroutineDispatcher()))
        val storage = RuntimeConfig2.shared.storage
        assertEquals(ProductType.Reporting, storage.getProductType())
        assertEquals(ReleaseChannel.Dev, storage.releaseChannel)
        assertEquals("vfmobile", storage.scheme)
        assertEquals("mm3", storage.appInfo.name)

        DeviceInfo.push(DeviceInfo.DeviceConfiguration(app.contentResolver, display()))
        assertEquals(DeviceInfo.FormFactor.Phone, DeviceInfo.shared.formFactor)

        AppLogger.push(app)
        AppLogger.flush()
        assertEquals(DeviceInfo.shared.versionName, AppLogger.context["versions"])
        assertEquals("false", AppLogger.context["tablet"])

        // The remote config reload that push launched runs after the other singletons are set.
        while (launched.isNotEmpty()) launched.poll()!!.run()
        assertTrue(RuntimeConfig2.shared.remoteConfig.allowedRolesPattern!!.containsMatchIn("Manager of sales"))
    }

    @Test
    fun invalidRolePatternLeavesNoPattern() = runBlocking {
        AppLogger.push(app)
        val config = RuntimeConfig().apply { push(Unit) }
        RemoteConfigServer.template = mapOf("userRoleAllowPattern" to "(")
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
        org.robolectric.Shadows.shadowOf(app.getSystemService(Context.RESTRICTIONS_SERVICE) as android.content.RestrictionsManager)
            .setApplicationRestrictions(restrictions)
        assertEquals("acme", EnvConfig(app).getCompanyIdentifier())
    }
}

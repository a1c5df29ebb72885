/*
 * Tests MMNotificationsModule's push availability check and its notification permission flow. The
 * availability check follows a system property naming a push endpoint. Against a loopback HTTPS
 * server running PushServer's handler, it resolves true on PushServer's path, which refuses an
 * unauthorised send, and false on another path of the same server. Permission prompts need a
 * resumed activity on the React context; without one, the status is UNKNOWN and a request is
 * rejected.
 */
package com.nordebex.react

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import backend.PushServer
import com.facebook.react.bridge.ReactApplicationContext
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import host.ShadowGoogleApiAvailability
import host.TestPromise
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGoogleApiAvailability::class])
class MMNotificationsModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = MMNotificationsModule(context)

    private fun call(block: (TestPromise) -> Unit) = TestPromise().also(block)

    @Test
    fun firebaseIsAvailableWhenThePushEndpointRefusesAnUnauthorisedSend() {
        val password = "loopback".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { MMNotificationsModuleTest::class.java.getResourceAsStream("/backend/loopback-tls.p12")!!.use { load(it, password) } }
        // One key store supplies both the server's key managers and the trust managers, so clients
        // built from this context trust the loopback server's own certificate.
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers, null)
        }
        // Setting the process-wide default lets HttpsURLConnection connections made in this
        // process, including any the module opens, accept the loopback certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
        PushServer.register(server)
        server.start()
        try {
            // The same module gives different answers after the property changes, so the endpoint
            // is read again on each call.
            System.setProperty(MMNotificationsModule.PUSH_ENDPOINT_SETTING, "https://127.0.0.1:${server.address.port}${PushServer.PATH}")
            assertEquals(true, call { module.isFirebaseAvailable(it.promise) }.value)
            System.setProperty(MMNotificationsModule.PUSH_ENDPOINT_SETTING, "https://127.0.0.1:${server.address.port}/elsewhere")
            assertEquals(false, call { module.isFirebaseAvailable(it.promise) }.value)
        } finally {
            // Clearing the property and stopping the server in finally keeps a failed assertion
            // from leaking them into other tests.
            System.clearProperty(MMNotificationsModule.PUSH_ENDPOINT_SETTING)
            server.stop(0)
        }
    }

    @Test
    fun reportsAndRequestsTheNotificationPermission() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        // With notifications disabled and no current activity, the status is UNKNOWN rather than a
        // denial.
        assertEquals("no activity to ask", "UNKNOWN", call { module.isNotificationsEnabled(it.promise) }.value)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // onHostResume makes this activity current on the React context, so the module has an
        // activity from which to ask for the permission.
        context.onHostResume(activity)
        // This promise stays pending until the activity's permission result arrives.
        val request = call { module.requestPermission(it.promise) }
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())

        // The shadows are set to granted and enabled before the result is delivered, so the state
        // the module reads afterwards is already granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        notifications.setNotificationsEnabled(true)
        // The result must come back with the same request code the activity was asked with.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, request.value)
        assertEquals("AUTHORIZED", call { module.isNotificationsEnabled(it.promise) }.value)
    }

    @Test
    fun aPermissionRequestWithoutAnActivityIsRejected() {
        // Without a resumed activity, the request is rejected with cannot-request-permission.
        val request = call { module.requestPermission(it.promise) }
        assertEquals("notification/cannot-request-permission", (request.error as com.facebook.react.bridge.ReadableMap).getString("code"))
    }
}

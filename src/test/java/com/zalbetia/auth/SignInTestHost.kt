/*
 * Sets up what a sign-in needs on the host side. SignInServer listens on an ephemeral loopback
 * port, over HTTPS by default with a bundled PKCS12 key that also becomes the JVM-wide trust, or
 * over plain HTTP. A browser package is registered with Robolectric's package manager.
 * completeLogin replays the browser: it fetches the authorize URL without following redirects,
 * hands the Location header to AppAuth's redirect receiver and walks the activities on to
 * MMMobileAuthActivity. TestPromise records a module's resolve or reject, await pumps the main
 * looper until it settles, and PeerAuthStateProvider keeps another app's state in a static field.
 */
package com.zalbetia.auth

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import backend.SignInServer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a sign-in in tests: the sign-in stand-in on loopback HTTPS (its certificate is
 * trusted through the JVM's default socket factory), a browser in the package manager, and the
 * browser step that opens the authorize URL and hands the redirect to the app's redirect activity.
 */
class SignInTestHost(tokenLifetimeSeconds: Long, tls: Boolean = true, extra: (HttpServer) -> Unit = {}) {
    // Public so tests can ask whether an issued access token is accepted.
    val server = SignInServer(tokenLifetimeSeconds)
    private val listener: HttpServer
    val base: String

    init {
        // The one keystore serves as both key material and trust anchors, so any client using this
        // context trusts the server's own certificate.
        val password = "loopback".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("/backend/loopback-tls.p12")!!.use { keys.load(it, password) }
        val context = SSLContext.getInstance("TLS")
        context.init(
            KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers,
            TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers,
            null
        )
        // Applies to every HttpsURLConnection opened afterwards in this JVM, the module's
        // included, and stays set after stop.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        // Port 0 lets the OS pick a free port, which base reads back once the listener is bound.
        listener = if (tls) HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(context)
        } else HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Routes from the server and from extra are registered before start, so they are in place
        // before the first request is served.
        server.register(listener)
        extra(listener)
        listener.start()
        base = (if (tls) "https" else "http") + "://127.0.0.1:${listener.address.port}"
        installBrowser()
    }

    fun stop() = listener.stop(0)

    private fun installBrowser() {
        // The package is named test.browser, with version 1.0 and a single signature whose bytes
        // MMMobileAuthModuleTest hashes.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "test.browser"
            versionName = "1.0"
            signatures = arrayOf(Signature("0102"))
        })
        val browser = ComponentName("test.browser", "test.browser.Browser")
        pm.addActivityIfNotPresent(browser)
        // A browsable VIEW filter for http and https, so an intent carrying the authorize URL
        // resolves to this activity.
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    /** Follows the login that the app started: browser, authorize endpoint, redirect, activities. */
    fun completeLogin(signIn: Boolean = true) {
        // Relies on the order of started activities: first AuthorizationManagementActivity, then
        // the browser intent carrying the authorize URL, then the receiver's result, and finally
        // the intent for MMMobileAuthActivity.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val management = Robolectric.buildActivity(
            AuthorizationManagementActivity::class.java, app.nextStartedActivity
        ).setup()
        val page = app.nextStartedActivity.data!!
        val response = if (signIn) {
            // Redirects are not followed, so the Location answer can be handed to the app's
            // redirect activity. The request runs on the test thread.
            val connection = URL(page.toString()).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.getHeaderField("Location").also { connection.disconnect() }
        } else null
        if (response != null) {
            Robolectric.buildActivity(
                RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(response))
            ).create()
            // The receiver's intent reaches the paused management activity as a new intent, and
            // resuming it finishes the flow.
            management.pause().newIntent(app.nextStartedActivity).resume()
        } else {
            // Resuming without a new intent is how AppAuth sees a browser that was closed, which
            // ends in a cancellation.
            management.pause().resume()
        }
        // Runs whatever intent the management activity started last inside MMMobileAuthActivity.
        Robolectric.buildActivity(MMMobileAuthActivity::class.java, app.nextStartedActivity).create()
    }

    // Writes form as the raw POST body, returns the HTTP status and closes the connection.
    fun post(path: String, form: String): Int {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.responseCode.also { connection.disconnect() }
    }
}

/** Waits for a promise that is settled on the main looper after background network work. */
fun TestPromise.await(): TestPromise {
    // Up to 400 times it checks, sleeps 10 ms and drains the main looper, where the result is
    // posted. Nothing else runs that looper in a test. After roughly 4 s it returns unsettled
    // without failing.
    repeat(400) {
        if (settled) return this
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    return this
}

/** A Promise of the test's own, as the bridge hands one to a module. */
class TestPromise : Promise {
    var settled = false
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    /**
     * Fails unless the promise resolved with a WritableMap.
     */
    val map get() = value as WritableMap

    override fun resolve(value: Any?) { settled = true; this.value = value }
    override fun reject(code: String?, message: String?) { settled = true; this.code = code; this.message = message }
    /**
     * Every other reject overload funnels into the two-string one, keeping only a code and a
     * message. A throwable contributes its message, and user info is dropped.
     */
    override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable) = reject(null, throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(throwable)
    override fun reject(code: String, userInfo: WritableMap) = reject(code, null as String?)
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, throwable)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
    @Deprecated("") override fun reject(message: String) = reject(null, message)
}

/** The peer app's auth-state provider, standing in for the other app on the device. */
class PeerAuthStateProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf("authState")).apply { if (stored != null) addRow(arrayOf(stored)) }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // As the twin's MMAuthStateProvider does, an empty value clears the state.
        stored = values?.getAsString("authState")?.ifEmpty { null }
        // Reports one row updated whatever was passed, including null values, which also clear the
        // state.
        return 1
    }
    /**
     * Insert, delete and type lookups do nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri) = null

    companion object {
        /**
         * Shared by every provider instance and kept across tests, so tests set it before relying
         * on it.
         */
        var stored: String? = null
    }
}

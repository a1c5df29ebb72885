package app.auth

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import backend.BackendServer
import backend.SignInServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.zalbetia.auth.MMMobileAuthActivity
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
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
 * The host's part for the session tests: company servers at their real names, answered by the
 * sign-in stand-in on this machine. Name resolution is the JVM's own proxy setting
 * (https.proxyHost): a tunnel that reaches this machine for the names given to [serve] and refuses
 * every other name, as DNS would for a company that doesn't exist. The stand-in's certificate is
 * made here for those names and trusted through the JVM's trust-store settings.
 */
object CompanyHosts {
    private val servers = ConcurrentHashMap<String, HttpsServer>()
    private val tls: SSLContext

    init {
        val dir = File(System.getProperty("java.io.tmpdir"), "session-tls-${ProcessHandle.current().pid()}")
        dir.mkdirs()
        val store = File(dir, "hosts.p12")
        if (!store.exists()) {
            val san = listOf("com", "com.au", "ca", "eu").joinToString(",") { "dns:*.api.zalbetia.$it" }
            ProcessBuilder(
                File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "hosts",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=company hosts",
                "-ext", "SAN=$san", "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "loopback",
            ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor()
        }
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "loopback")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "loopback".toCharArray()) } }
        // Robolectric's Conscrypt answers, as it does for the app's clients (the JDK's own server
        // side fails once Conscrypt is the first provider).
        tls = SSLContext.getInstance("TLS").apply {
            init(
                KeyManagerFactory.getInstance("SunX509").apply { init(keys, "loopback".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers,
                null,
            )
        }
        val tunnel = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        daemon { while (true) tunnel.accept().let { client -> daemon { connect(client) } } }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", tunnel.localPort.toString())
    }

    /** A company server at [host] on this machine: the sign-in and GraphQL stand-ins. */
    fun serve(host: String, tokenLifetimeSeconds: Long = 3600): BackendServer {
        val signIn = SignInServer(tokenLifetimeSeconds)
        val backend = BackendServer(signIn::acceptsAccessToken)
        HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            signIn.register(this)
            backend.register(this)
            start()
            // AppAuth's connections; OkHttp takes the trust-store settings above.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
            // An earlier test's server for this name goes, with the connections kept open to it.
            servers.put(host, this)?.stop(0)
        }
        return backend
    }

    private fun daemon(body: () -> Unit) = Thread(body).apply { isDaemon = true }.start()

    /** Answers one HTTP CONNECT: a tunnel to the stand-in for a known name, else 502. */
    private fun connect(client: Socket) {
        val input = client.getInputStream()
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return client.close())
        val host = head.lines().first().split(" ")[1].substringBeforeLast(":")
        val port = servers[host]?.address?.port
        if (port == null) {
            client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".toByteArray())
            return client.close()
        }
        val server = Socket(InetAddress.getLoopbackAddress(), port)
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        daemon { pipe(server.getInputStream(), client.getOutputStream(), client) }
        pipe(input, server.getOutputStream(), server)
    }

    private fun pipe(from: InputStream, to: OutputStream, other: Socket) {
        runCatching { from.copyTo(to.apply { flush() }, 1024) }
        runCatching { other.close() }
    }

    /** A browser on the device, so that AppAuth has one to open the sign-in page with. */
    fun installBrowser() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "test.browser"; versionName = "1.0"; signatures = arrayOf(Signature("0102")) })
        val browser = ComponentName("test.browser", "test.browser.Browser")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https")
        })
    }

    /** The browser step: opens the authorize page the app asked for and hands its redirect to the app. */
    fun completeBrowserStep(until: () -> Boolean) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val start = waitFor { app.nextStartedActivity }
        val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, start).setup()
        val page = app.nextStartedActivity.data!!
        val connection = URL(page.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val redirect = connection.getHeaderField("Location").also { connection.disconnect() }
        Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create()
        management.pause().newIntent(app.nextStartedActivity).resume()
        // It finished with the response; a device then stops and destroys it.
        management.pause().stop().destroy()
        Robolectric.buildActivity(MMMobileAuthActivity::class.java, app.nextStartedActivity).create()
        waitFor { until().takeIf { it } }
    }

    /** Runs the main looper while background work (network, coroutines) goes on. */
    fun <T : Any> waitFor(value: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }
}

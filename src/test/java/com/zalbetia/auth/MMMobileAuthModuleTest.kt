/*
 * Drives MMMobileAuthModule's promise-based methods in-process, the way React Native calls them,
 * against a SignInTestHost whose sign-in server listens on loopback. Each test gets a fresh module
 * from MMMobileAuthPackage and resets the MMMobileAuth singleton's shared state: the stored
 * session, the export switch, the browser restriction and the plain-traffic allowance. login()
 * starts the module's login, lets the host play the browser and redirect, then waits on the
 * promise. call() does the same for methods that take only a promise. A new host is built for each
 * test and stopped after it.
 */
package com.zalbetia.auth

import android.content.pm.Signature
import android.util.Base64
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.security.MessageDigest
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MMMobileAuth's React methods, called as the bridge calls them, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner::class)
class MMMobileAuthModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Replaced by useServer when a test needs plain HTTP. tearDown stops whichever host is current
     * at the end.
     */
    private lateinit var host: SignInTestHost
    private lateinit var module: MMMobileAuthModule

    @Before
    fun setUp() {
        // As MainApplication starts it, then the package hands the module to React Native.
        MMMobileAuthPackage.init("mm3-vf", "voices-vf", "authState", emptySet())
        // Takes the first module the package creates and casts it, so the test fails at once if
        // that module is not an MMMobileAuthModule.
        module = MMMobileAuthPackage().createNativeModules(ReactApplicationContext(app))[0] as MMMobileAuthModule
        // These four resets undo what earlier tests left in the singleton: a stored session,
        // exporting turned off, a browser scheme that blocks test.browser, and plain traffic
        // allowed.
        module.clearLocalAuthState()
        module.enableExportingAuthState(true)
        module.setAndroidBrowserScheme(JavaOnlyMap())
        MMMobileAuth.getInstance().setUnprotectedTrafficAllowed(false)
        // Tokens that live 30 s are due for refresh at once (AppAuth refreshes a minute early).
        host = SignInTestHost(tokenLifetimeSeconds = 30)
    }

    @After
    fun tearDown() = host.stop()

    /**
     * Stops the running listener before starting another, so only one host is live and tearDown
     * stops the replacement.
     */
    private fun useServer(tls: Boolean) {
        host.stop()
        host = SignInTestHost(tokenLifetimeSeconds = 30, tls = tls)
    }

    /**
     * Hands a new TestPromise to a method reference, then waits about 400 × 10 ms for it to
     * settle. An unsettled promise comes back with every field null.
     */
    private fun call(method: (TestPromise) -> Unit) = TestPromise().also(method).await()

    /**
     * completeLogin reads the activities the module has started, so it must run after module.login
     * has returned. The prompt=login extra goes into the authorize request.
     */
    private fun login(signIn: Boolean = true): TestPromise {
        val promise = TestPromise()
        module.login(
            "${host.base}/oauth/acme/authorize", "${host.base}/oauth/acme/token",
            "vfmobile://oauth/callback", "vf-client", JavaOnlyMap.of("prompt", "login"), promise
        )
        host.completeLogin(signIn)
        return promise.await()
    }

    @Test
    fun signsInRefreshesAndKeepsTheSession() {
        // Before any login, verifySession rejects with its own name as the code.
        assertEquals("verifySession", call(module::verifySession).code)

        assertEquals(true, login().value)
        assertEquals(true, call(module::verifySession).value)
        // apiEndpoint comes back as the host base followed by a slash, and companyId as the acme
        // segment of the endpoint paths.
        val company = call(module::fetchCompanyInfo).map
        assertEquals("acme", company.getString("companyId"))
        assertEquals("${host.base}/", company.getString("apiEndpoint"))

        // The host issues 30-second tokens, which are already due. fetchFreshAccessToken must
        // therefore refresh, giving a token that differs from the stored one and that the server
        // accepts.
        val first = MMMobileAuth.getInstance().getLocalAuthState(app)!!.accessToken!!
        val fresh = call(module::fetchFreshAccessToken).map.getString("accessToken")
        assertNotEquals(first, fresh)
        assertEquals(true, host.server.acceptsAccessToken(fresh!!))
        assertNotNull(call(module::fetchRefreshToken).map.getString("refreshToken"))

        // The exported copy brings the session back after the local one is cleared.
        assertEquals(true, call(module::exportedAuthStateExists).value)
        // After clearing, fetchRefreshToken still resolves, but with a null refreshToken.
        // Importing the exported copy then restores a session that verifySession accepts.
        module.clearLocalAuthState()
        assertNull(call(module::fetchRefreshToken).map.getString("refreshToken"))
        assertEquals(true, call(module::importExportedAuthState).value)
        assertEquals(true, call(module::verifySession).value)
    }

    @Test
    fun aRefreshTheServerRefusesEndsInInvalidSession() {
        login()
        // Revoking the stored refresh token at the server's revoke endpoint makes the next refresh
        // fail.
        val refreshToken = MMMobileAuth.getInstance().fetchRefreshToken(app)
        assertEquals(200, host.post("/oauth/acme/revoke", "client_id=vf-client&token=$refreshToken"))

        // The short lifetime forces a refresh, which the server refuses. The module rejects with
        // code 8 and the OAuth error as the message.
        val promise = call(module::fetchFreshAccessToken)
        assertEquals("8", promise.code)
        assertEquals("invalid_grant", promise.message)
        // With no local state at all, the same code comes back.
        module.clearLocalAuthState()
        assertEquals("8", call(module::fetchFreshAccessToken).code)
    }

    @Test
    fun aClosedBrowserCancelsTheLogin() {
        // With signIn false, completeLogin never requests the authorize page. It resumes the
        // management activity without a redirect, as when the browser is closed.
        val promise = login(signIn = false)
        assertEquals("-3", promise.code)
        assertEquals("verifySession", call(module::verifySession).code)
    }

    @Test
    fun peerAuthStateIsReadImportedAndCleared() {
        // stored is static and survives between tests, so it is reset before the provider is
        // registered under voices-vf, the peer name given to init in setUp.
        PeerAuthStateProvider.stored = null
        Robolectric.setupContentProvider(PeerAuthStateProvider::class.java, "voices-vf")
        assertEquals(false, call(module::peerExportedAuthStateExists).value)

        login()
        // The peer now holds our signed-in state. Importing it after a local clear must reproduce
        // the same serialized AuthState.
        val signedIn = MMMobileAuth.getInstance().getLocalAuthState(app)!!.jsonSerializeString()
        PeerAuthStateProvider.stored = signedIn
        module.clearLocalAuthState()
        assertEquals(true, call(module::peerExportedAuthStateExists).value)
        assertEquals(true, call(module::importPeerExportedAuthState).value)
        assertEquals(signedIn, MMMobileAuth.getInstance().getLocalAuthState(app)!!.jsonSerializeString())

        // Turning exporting off clears our exported copy and the peer's.
        module.enableExportingAuthState(false)
        assertEquals(false, call(module::exportedAuthStateExists).value)
        assertNull(PeerAuthStateProvider.stored)
        assertEquals(false, call(module::peerExportedAuthStateExists).value)
    }

    @Test
    fun developmentModeExchangesTheCodeOverPlainHttp() {
        // The loopback server runs without TLS, and development mode lets the code exchange go
        // over plain HTTP.
        useServer(tls = false)
        module.enableDevelopmentMode()
        assertEquals(true, login().value)
        assertEquals(true, host.server.acceptsAccessToken(MMMobileAuth.getInstance().getLocalAuthState(app)!!.accessToken!!))
    }

    @Test
    fun onlyTheConfiguredBrowserOpensTheLogin() {
        // Hashes the same signature bytes that SignInTestHost installs for test.browser, as
        // URL-safe Base64 without line breaks. Only the package name differs between the two
        // schemes below.
        val hash = Base64.encodeToString(
            MessageDigest.getInstance("SHA-512").digest(Signature("0102").toByteArray()), Base64.URL_SAFE or Base64.NO_WRAP
        )
        // No installed package is named other.browser, so login rejects synchronously with code 3,
        // and no activity is left to complete.
        module.setAndroidBrowserScheme(JavaOnlyMap.of("packageName", "other.browser", "signature", hash, "version", "1.0"))
        val promise = TestPromise()
        module.login("${host.base}/oauth/acme/authorize", "${host.base}/oauth/acme/token",
            "vfmobile://oauth/callback", "vf-client", JavaOnlyMap(), promise)
        assertEquals("3", promise.code)

        // test.browser with the matching hash and version 1.0 is the host's browser, so the full
        // login succeeds.
        module.setAndroidBrowserScheme(JavaOnlyMap.of("packageName", "test.browser", "signature", hash, "version", "1.0"))
        assertEquals(true, login().value)
    }
}

/*
 * Exercises DefaultSession sign-in, token refresh and polling, PIN and biometric checks, restore
 * and logout against hosts served by CompanyHosts. Each test serves a host and signs in. It then
 * checks the session's status, the OAuth auth state stored by MMMobileAuth, and what a second
 * session restores from the same files. Suspend calls go through run, which starts them in the
 * shared scope and polls until they complete. start installs the hosts' trust store before holders
 * are pushed on the main dispatcher. stop cancels the scope and puts back the default
 * uncaught-exception handler.
 */
package app.auth

import android.hardware.biometrics.BiometricManager
import androidx.fragment.app.FragmentActivity
import apollo.support.ApolloManager
import backend.BackendServer
import com.nordebex.core.AuthError
import com.nordebex.core.FeatureState
import com.nordebex.core.SessionFailure
import com.zalbetia.auth.MMMobileAuth
import java.net.HttpURLConnection
import java.net.URL
import host.pushHolders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** LoggedOut is this code's name for the signed-in state (its names are inverted throughout). */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The process-wide handler is captured when the test instance is built, so stop can restore it
     * if anything run by a test replaces it.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun start() {
        // The company hosts' trust store is set first, as the client reads it when built.
        CompanyHosts.installBrowser()
        // The remote-config reload runs once the main looper turns, after the other pushes.
        pushHolders(CoroutineScope(Dispatchers.Main), display = true)
    }

    @After
    fun stop() {
        scope.cancel()
        Thread.setDefaultUncaughtExceptionHandler(before)
    }

    /**
     * Each call builds a new session with its own ApolloManager on the shared scope. That lets a
     * second session check what restore reads back.
     */
    private fun newSession() = DefaultSession(app, scope, ApolloManager())

    /**
     * The block runs in the shared scope while this thread polls CompanyHosts.waitFor. takeIf maps
     * false to null, so the check yields nothing until the call has completed. await then returns
     * the value or rethrows the block's exception.
     */
    private fun <T> run(block: suspend () -> T): T = runBlocking {
        val call = scope.async { block() }
        CompanyHosts.waitFor { call.isCompleted.takeIf { it } }
        call.await()
    }

    private fun signIn(session: DefaultSession, company: String) = runBlocking {
        // login runs on Dispatchers.IO while completeBrowserStep drives the browser side from the
        // test thread until login reports completion.
        val login = scope.async(Dispatchers.IO) { session.login(app, company, false, true) }
        CompanyHosts.completeBrowserStep { login.isCompleted }
        login.await()
    }

    /**
     * A getter, so every read asks MMMobileAuth again; after logout it reflects the cleared state.
     */
    private val authState get() = MMMobileAuth.getInstance().getLocalAuthState(app)

    /** A form POST of the app's client to an OAuth endpoint of the company server. */
    private fun post(host: String, path: String, form: String): Int {
        val connection = URL("https://$host/oauth/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        val clientId = AppConfig.shared.storage.env.authClientId
        connection.outputStream.use { it.write("client_id=$clientId&$form".toByteArray()) }
        // also reads responseCode before disconnect runs, so the status is returned after the
        // connection is closed.
        return connection.responseCode.also { connection.disconnect() }
    }

    @Test
    fun signInDiscoversTheServerThenAuthorizesAndKeepsTheIdentifier() {
        CompanyHosts.serve("acme.api.zalbetia.eu")
        val session = newSession()

        signIn(session, "acme")

        assertEquals(LoginState.LoggedOut, session.status)
        assertEquals("acme.api.zalbetia.eu", session.expressServer!!.discoveryResult!!.url.host)
        assertTrue(authState!!.isAuthorized)
        assertEquals("acme", session.localCredentials.validationCompanyId)
        // The identifier typed at sign-in is also kept in PreferenceStore.
        assertEquals("acme", PreferenceStore.getSharedInstance().getExpressLookupIdentifierUserInput())
        // An ExpressServer built without arguments gets its discovery result only from what
        // sign-in saved.
        val stored = ExpressServer()
        assertTrue(run { stored.restore() })
        assertEquals("acme.api.zalbetia.eu", stored.discoveryResult!!.url.host)
    }

    @Test
    fun discoveryTakesADirectUrlAndFailsForAnUnknownCompany() {
        CompanyHosts.serve("beta.api.zalbetia.ca")
        // From the path segment Beta and the force=true query, discovery yields the company
        // identifier beta, in lower case, and a forced login.
        val direct = ExpressServer("https://beta.api.zalbetia.ca/Beta?force=true")
        val found = run { direct.discover() }!!
        assertEquals("beta", found.companyIdentifier)
        assertTrue(found.isForcedLogin)

        val session = newSession()
        // The login call returns normally, since run would rethrow; the failure shows only in
        // status as UnknownServer.
        run { session.login(app, "nosuchcompany", false, true) }
        assertEquals(LoginState.LoginFailed(AuthError.UnknownServer), session.status)
    }

    @Test
    fun restoreComesBackFromTheFileAndRefreshesUntilTheServerRefuses() {
        CompanyHosts.serve("acme.api.zalbetia.eu")
        // This first session only writes the stored state; the second session below reads it.
        signIn(newSession(), "acme")
        val token = authState!!.accessToken

        val session = newSession()
        assertTrue(run { session.restore() })
        assertEquals(LoginState.LoggedOut, session.status)
        assertEquals(token, session.recentAccessToken)
        assertEquals("acme", session.expressServer!!.lookupIdentifier)

        // fetchToken(true) returns a new access token, which also becomes recentAccessToken.
        val fresh = run { session.fetchToken(true) }
        assertNotEquals(token, fresh)
        assertEquals(fresh, session.recentAccessToken)

        // The server forgets the refresh token, as after a sign-out elsewhere.
        assertEquals(200, post("acme.api.zalbetia.eu", "acme/revoke", "token=${authState!!.refreshToken}"))
        // With the refresh token revoked, fetchToken returns null and moves the session to
        // LogoutInProgress. clearSession then settles it in Invalidated, keeping the same failure
        // reason.
        assertNull(run { session.fetchToken(true) })
        assertEquals(LoginState.LogoutInProgress(SessionFailure.TokenRefreshFailed), session.status)
        run { session.clearSession() }
        assertEquals(LoginState.Invalidated(SessionFailure.TokenRefreshFailed), session.status)
    }

    @Test
    fun pollingRefreshesTheTokenBeforeItExpires() {
        // A one-second token lifetime makes expiry come soon enough for polling to be seen within
        // the wait.
        CompanyHosts.serve("brisk.api.zalbetia.eu", tokenLifetimeSeconds = 1)
        val session = newSession()
        signIn(session, "brisk")
        val seen = mutableSetOf<String>()

        run { session.startPollingAccessToken() }
        // Each poll adds the current token to a set, so the wait ends once three distinct tokens
        // have been seen, that is, after at least two refreshes.
        CompanyHosts.waitFor { session.recentAccessToken?.let(seen::add); seen.size.takeIf { it >= 3 } }
        run { session.stopPollingAccessToken() }
    }

    @Test
    fun pinPolicyFromAppDataThenTriesCountDownAndTheRightPinResetsThem() {
        // The app data for mm3 is set to REQUIRED with 300. The checks below read these back as
        // FeatureState.Required and a 300-second validation window.
        CompanyHosts.serve("acme.api.zalbetia.eu").mobileApps["mm3"] = BackendServer.MobileApp("REQUIRED", 300, true)
        val apollo = ApolloManager()
        val session = DefaultSession(app, scope, apollo)
        signIn(session, "acme")
        apollo.setBaseUrl(session.expressServer!!.discoveryResult!!.url)
        // The client is pointed at the discovered server and refreshes through the session, so
        // fetchLocalAuthConfig queries with the signed-in token.
        apollo.setRefreshTokenAction { session.fetchToken(it) }

        run { session.fetchLocalAuthConfig() }.getOrThrow()
        assertEquals(FeatureState.Required, session.localCredentials.status)
        assertTrue(session.localCredentials.isLoginRequired)
        session.savePin("2468", false)
        // updateSessionTimestamp sets validationDate about 300 seconds ahead; the local overload
        // below allows 5 seconds of slack.
        session.updateSessionTimestamp()
        assertEquals(300.seconds, session.localCredentials.validationDate!! - Clock.System.now(), 5.seconds)

        // verifyPin returns whether the PIN matched and the tries left. Three tries: a wrong PIN
        // leaves 2, the right PIN resets to 3, and wrong ones then count down to 2, 1 and 0.
        assertEquals(false to 2, session.verifyPin("1111"))
        assertEquals(true to 3, session.verifyPin("2468"))
        repeat(2) { session.verifyPin("0000") }
        assertEquals(false to 0, session.verifyPin("0000"))

        val restored = newSession()
        run { restored.restore() }
        // The restored session keeps the PIN and the validation company from the signed-in
        // session's files.
        assertTrue(restored.localCredentials.hasPin())
        assertEquals("acme", restored.localCredentials.validationCompanyId)
        // Credentials without a validation company (as before any sign-in) are restored too.
        restored.localCredentials = LocalCredentials(status = FeatureState.Required)
        // Writes the company-less credentials so the next session restores them.
        restored.persistSafely()
        val again = newSession()
        run { again.restore() }
        assertEquals(FeatureState.Required, again.localCredentials.status)
    }

    @Test
    fun biometricsGoThroughTheDevicePromptAndResetTheTries() {
        CompanyHosts.serve("acme.api.zalbetia.eu")
        val session = newSession()
        signIn(session, "acme")
        session.savePin("2468", true)
        // One wrong PIN lowers the tries, so the final check can show biometrics resetting them.
        session.verifyPin("1111")
        // The shadowed manager reports that strong biometrics can authenticate, so the session
        // goes to the device prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // authenticate is launched on the main dispatcher and not awaited here, because the prompt
        // has to be answered while it is suspended.
        val check = scope.launch(Dispatchers.Main) { session.authenticate(app, activity, "Unlock", "Touch the sensor", "Use PIN") }
        // waitFor returns the prompt once one is shown; its title is the first string passed to
        // authenticate.
        assertEquals("Unlock", CompanyHosts.waitFor { ShadowBiometricPrompt.getCurrentPrompt() }.title)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        CompanyHosts.waitFor { check.isCompleted.takeIf { it } }

        // A successful biometric check restores the tries from 2 to the full 3.
        assertEquals(3, session.localCredentials.pinTriesRemaining)
    }

    @Test
    fun logoutRevokesTheTokenAtTheServerAndClearsTheLocalState() {
        CompanyHosts.serve("acme.api.zalbetia.eu")
        val session = newSession()
        signIn(session, "acme")
        // The refresh token is captured first, since authState is null after logout.
        val refreshToken = authState!!.refreshToken!!

        run { session.startLogout() }

        assertNull(authState)
        // The token endpoint answers 400 to the old refresh token, so the revocation reached the
        // server.
        assertEquals(400, post("acme.api.zalbetia.eu", "acme/token", "grant_type=refresh_token&refresh_token=$refreshToken"))
        run { session.clearSession() }
        // Unlike the failed-refresh case, clearing after a deliberate logout ends in Idle.
        assertEquals(LoginState.Idle, session.status)
    }

    /**
     * Passes when actual lies within the given margin of expected, in either direction.
     */
    private fun assertEquals(expected: Duration, actual: Duration, within: Duration) =
        assertTrue("$actual is not $expected", (actual - expected).absoluteValue < within)
}

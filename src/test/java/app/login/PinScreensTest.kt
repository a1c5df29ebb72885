/*
 * Drives the PIN setup screen and then the PIN login prompt through Compose, tapping the keypad's
 * digits by their shown text, against a DefaultSession whose local credentials are marked
 * Required. Setup gets 1234, then a mismatching 1235, then 1234 again; the saved PIN is then
 * checked with verifyPin before the prompt is given a wrong PIN. Holders are pushed on the main
 * dispatcher before each test. After each test the session's scope is cancelled and the
 * uncaught-exception handler captured at construction is put back.
 */
package app.login

import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.FragmentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import apollo.support.ApolloManager
import app.auth.DefaultSession
import app.login2.ProvideActivity
import com.nordebex.core.FeatureState
import host.pushHolders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import android.hardware.biometrics.BiometricManager

@RunWith(RobolectricTestRunner::class)
class PinScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A SupervisorJob lets one failing child of the session fail without cancelling its siblings;
     * stop cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Read when the test instance is built, so stop can put back the handler that was set before
     * the test ran.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun start() {
        // Holders go up before any screen is composed, with display = true, on the main
        // dispatcher.
        pushHolders(CoroutineScope(Dispatchers.Main), display = true)
    }

    @After
    fun stop() {
        scope.cancel()
        Thread.setDefaultUncaughtExceptionHandler(before)
    }

    /** Taps the pad's key that shows [digits] one after another. */
    private fun ComposeHost.type(digits: String) = digits.forEach { digit ->
        var node: SemanticsNode? = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "$digit" }
        // The digit's text node usually has no click action itself, so this climbs to the nearest
        // ancestor that has one; if none does, node becomes null and the test fails here.
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // Runs the click action directly rather than sending touch events.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        // Settling after each key keeps the digits in order, since the next lookup must see the
        // screen the last tap produced.
        idle()
    }

    @Test
    fun setupAsksTwiceRejectsAMismatchAndSavesTheDigitsThenLoginCountsDownTries() {
        val session = DefaultSession(app, scope, ApolloManager())
        // The PIN is marked Required before either screen reads the credentials.
        session.localCredentials = session.localCredentials.copy(status = FeatureState.Required)
        // A device without biometrics: the PIN is saved without the fingerprint offer.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        var saved = false
        val setup = ComposeHost { PinSetupScreen(session) { saved = true } }
        setup.waitUntil { "Set up a PIN" in setup.texts() }
        setup.type("1234")
        setup.waitUntil { "Confirm your PIN" in setup.texts() }
        setup.type("1235")
        // 1235 differs from 1234 in its last digit, so the confirmation fails and the mismatch
        // text shows.
        setup.waitUntil { "PINs do not match" in setup.texts() }
        // This entry matches the first one, so the setup screen calls its callback and saved
        // becomes true.
        setup.type("1234")
        setup.waitUntil { saved }
        // The four digits alone are the PIN (no separator between them).
        assertTrue(session.verifyPin("1234").first)

        // The prompt is given a FragmentActivity through ProvideActivity, so the host must run
        // one; the cast of LocalContext fails on any other activity.
        val login = ComposeHost(FragmentActivity::class.java) {
            ProvideActivity(LocalContext.current as FragmentActivity) { PinPrompt(session) }
        }
        login.waitUntil { "Log in with PIN" in login.texts() }
        login.type("9999")
        login.waitUntil { "Two attempts left" in login.texts() }
        assertTrue(login.texts().containsAll(listOf("Incorrect PIN", "Two attempts left")))
        // After one wrong entry the session's stored count reads 2, matching the "Two attempts
        // left" text.
        assertEquals(2, session.localCredentials.pinTriesRemaining)
    }
}

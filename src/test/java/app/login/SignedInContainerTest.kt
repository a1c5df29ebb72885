/*
 * Restores a stored signed-in session against a local BackendServer and composes the app's root
 * content holder in a WindowsHost. It checks the loading state, the retry screen after a failed
 * restore, onboarding, the offline bar, logging out and the no-access screen. Every backend
 * request blocks on a latch until the test counts it down, then throws IOException while failing
 * is true, so each test chooses when the restore can move on and whether it succeeds. start points
 * the stored session at the server's port before launch pushes the app state. stop flushes that
 * state, releases any blocked requests and stops the server.
 */
package app.login

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.login2.ProvideActivity
import host.HostedMainApplication
import host.storeSignedInSession
import java.io.IOException
import org.robolectric.annotation.Config
import androidx.compose.ui.semantics.SemanticsProperties
import app.auth.AppStateProvider
import app.auth.LoginState
import backend.BackendServer
import com.nordebex.ComposableContentHolder
import com.nordebex.core.DefaultAppState
import com.nordebex.core.RestoreState
import com.zalbetia.auth.MMMobileAuth
import com.zalbetia.mobile.vf.R
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Issue 7 job 5: the signed-in container as the app's root shows it (the Compose content holder
 * over the shared app state, in the activity the Compose fragment provides), for a signed-in
 * session restored against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedMainApplication::class, shadows = [host.ShadowHermesExecutor::class])
class SignedInContainerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A count of one: once counted down, every waiting and later request goes on.
     */
    private val answering = CountDownLatch(1)
    /**
     * Volatile, because the server's request threads read it while the test thread writes it.
     */
    @Volatile private var failing = true
    // Requests wait until the test lets the backend answer; while failing, it drops them unanswered.
    private val backend = BackendServer { answering.await(); if (failing) throw IOException("backend down"); true }
    /**
     * Started at construction so that start can read its port.
     */
    private val server = backend.start()

    @Before
    fun start() {
        // Stored before launch pushes the app state, so the restore talks to this server.
        storeSignedInSession("http://127.0.0.1:${server.address.port}/")
        // On by default; noAccessWithoutTheVoicesConfiguration turns it off.
        backend.mobileConfig["isVoices2Enabled"] = true
    }

    @After
    fun stop() {
        AppStateProvider.flush()
        // Releases any request still waiting on the latch before the server is stopped.
        answering.countDown()
        server.stop(0)
        MMMobileAuth.getInstance().clearLocalAuthState(app)
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /** The app's root, as MainActivity's Compose fragment shows it once the app state is pushed. */
    private val root: @Composable () -> Unit = {
        ProvideActivity(LocalContext.current as ComponentActivity) { ComposableContentHolder.instance.getContent()() }
    }

    /**
     * The app state is pushed first so that getContent, run inside root, finds it.
     */
    private fun <T> launch(host: (@Composable () -> Unit) -> T): T = AppStateProvider.push(app).let { host(root) }

    /**
     * Throws ClassCastException if the pushed state is not a DefaultAppState.
     */
    private val state get() = AppStateProvider.appState as DefaultAppState

    private fun WindowsHost.shows(id: Int) = app.getString(id).let { text -> await { text in texts() } }

    /**
     * Walks the whole view tree from the decor view, since the app's Compose content can sit in
     * more than one root.
     */
    private fun WindowsHost.roots(): List<RootForTest> {
        fun View.roots(): List<RootForTest> = if (this is RootForTest) listOf(this)
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).roots() } }.orEmpty()
        return activity.window.decorView.roots()
    }

    /** Waits for [done], laying out what changed as a device's next frame does before it draws. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun WindowsHost.await(done: () -> Boolean) = waitUntil { roots().forEach { it.measureAndLayoutForTest() }; done() }

    /**
     * Counts nodes with ProgressBarRangeInfo across the unmerged trees of every root, so a bar in
     * any nested root counts.
     */
    private fun WindowsHost.progressBars(): Int {
        fun SemanticsNode.walk(): List<SemanticsNode> = listOf(this) + children.flatMap { it.walk() }
        return roots().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.walk() }.count { SemanticsProperties.ProgressBarRangeInfo in it.config }
    }

    /** The device's network going away, or coming back. */
    private fun network(available: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        // Calls each registered callback with the current network, so the app sees a loss or
        // return of the network while the shadow's active network stays set.
        shadowOf(connectivity).networkCallbacks.forEach { if (available) it.onAvailable(network) else it.onLost(network) }
    }

    @Test
    fun loadingUntilRefreshedTheRetryScreenOnACorruptedRestoreThenOnboardingAndTheOfflineBar() {
        // Launched while every request is still blocked, so the restore cannot finish: one
        // progress bar, a status below Refreshed and no retry button.
        val host = launch { WindowsHost(content = it) }
        host.waitUntil { host.progressBars() == 1 }
        assertTrue(state.status < RestoreState.Refreshed)
        assertFalse(app.getString(R.string.error_action_retry) in host.texts())

        // The backend is down: the restore is corrupted.
        answering.countDown()
        host.shows(R.string.error_message)
        host.shows(R.string.log_out)

        // Cleared before the retry so that the retry's requests succeed.
        failing = false
        host.click(app.getString(R.string.error_action_retry))
        host.shows(R.string.onboarding_intro_title)
        host.click(app.getString(R.string.skip))
        host.shows(R.string.not_now)
        host.click(app.getString(R.string.not_now))
        // The applications' navigation, in the signed-in shell; the offline bar over it while the network is gone.
        host.await { "Overview" in host.texts() }
        // A baseline count; the offline bar adds one progress bar. For example, with 2 online it
        // must reach 3 offline and fall back to 2.
        val online = host.progressBars()
        network(false)
        host.await { host.progressBars() == online + 1 }
        network(true)
        host.await { host.progressBars() == online }
    }

    @Test
    fun corruptedRestoreRetriesByItselfWhenTheNetworkReturnsAndLogsOutAfterConfirming() {
        // Counted down before launch, so the first restore fails at once and the error screen
        // shows.
        answering.countDown()
        val host = launch { WindowsHost(content = it) }
        host.shows(R.string.error_message)
        failing = false
        network(false)
        Thread.sleep(700)
        // failing is already false, so the network's return alone must bring the restore to
        // Refreshed, with no retry tap.
        network(true)
        host.waitUntil { state.status == RestoreState.Refreshed && app.getString(R.string.error_message) !in host.texts() }

        state.reset()
        // After reset the error screen shows again, which is where the log-out path starts.
        host.shows(R.string.error_message)
        host.click(app.getString(R.string.log_out))
        host.click("Yes")
        // Confirming the log-out returns the session to Idle, and the screen that follows shows
        // "Next".
        host.waitUntil { state.session.status == LoginState.Idle }
        host.waitUntil { "Next" in host.texts() }
    }

    @Test
    fun noAccessWithoutTheVoicesConfiguration() {
        backend.mobileConfig["isVoices2Enabled"] = false
        failing = false
        answering.countDown()
        val host = launch { WindowsHost(content = it) }
        host.shows(R.string.no_access_to_mm3_voices2)
        host.shows(R.string.contact_admin_for_access_mm3_voices2)
        // The restore itself completes; only the missing configuration leads to the no-access
        // texts.
        assertEquals(RestoreState.Refreshed, state.status)
    }
}

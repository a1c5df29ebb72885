package app.start

import app.auth.AppStateProvider
import backend.BackendServer
import host.storeSignedInSession
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Issue 17: a user with a PIN who leaves the app (launched as the start does, over a signed-in session)
 * for longer than the company's revalidation timeout is asked for the PIN on return. The process
 * lifecycle is the app's own (the manifest's androidx.startup provider), so this class runs alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApplication::class, shadows = [host.ShadowHermesExecutor::class], qualifiers = "w360dp-h760dp")
class PinReturnTest {
    private val backend = BackendServer { true }.apply {
        mobileConfig["isVoices2Enabled"] = true
        mobileApps.getValue("mm3").revalidationTimeout = 1
    }
    private val server = backend.start()

    @After
    fun stop() {
        AppStateProvider.flush()
        server.stop(0)
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun thePinIsAskedOnReturnAfterMoreThanTheTimeoutAway() {
        ShadowChoreographer.setPaused(true)
        storeSignedInSession("http://127.0.0.1:${server.address.port}/")
        val screen = StartScreen(launchApp()) {}
        listOf("wait Skip", "tap Skip", "wait Not now", "tap Not now", "wait Overview").forEach(screen::step)
        // The PIN the settings' PIN setup stores.
        AppStateProvider.appState.session.savePin("1234", false)
        screen.step("away 3")
        screen.step("wait Log in with PIN")
    }
}

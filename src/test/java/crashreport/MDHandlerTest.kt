/*
 * Exercises MDHandler's crash-free tracking and form display through ZalbetiaDigital's custom
 * parameters. pushHolders installs a crash handler that records what reaches it. MDHandler.push
 * and MDHandler.shared.push then configure the handler with a first run a given number of days
 * back. Pushing again after a crash shows the crash-free count restarted.
 */
package crashreport

import android.app.Activity
import app.auth.Role
import app.coroutines.createBackgroundScope
import host.pushHolders
import com.zalbetia.digital.mobilesdk.ZalbetiaDigital
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MDHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val role = Role("r1", "Manager")
    /**
     * Captured when the test object is built, so the After hook can restore the handler that
     * pushHolders replaces.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()
    private var handedOn: Throwable? = null

    // As on a device, a default handler (the one that ends the process) is in place.
    @Before
    fun setUp() {
        pushHolders(createBackgroundScope()) { _, e -> handedOn = e }
    }

    @After
    fun restoreDefaultHandler() = Thread.setDefaultUncaughtExceptionHandler(before)

    private fun config(firstRunDaysAgo: Int) =
        MDHandlerConfig("c1", "Corp", role, role, true, Clock.System.now() - firstRunDaysAgo.days)

    @Test
    fun aCrashRestartsTheCrashFreeWindowAndTheFormIsShown() {
        MDHandler.push(app)
        MDHandler.shared.push(config(firstRunDaysAgo = 30))
        assertEquals(true, ZalbetiaDigital.getCustomParameters()["storeRatingsEligible"])
        assertEquals(30L, ZalbetiaDigital.getCustomParameters()["daysWithoutCrash"])

        val crash = IllegalStateException("boom")
        // Invokes the current default handler as the runtime would for an uncaught crash. The
        // crash must still reach the handler pushHolders installed.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(crash, handedOn)

        // The same 30-day-old first run now yields 0 days without crash and no eligibility, so the
        // crash counts as the window's new start.
        MDHandler.push(app)
        MDHandler.shared.push(config(firstRunDaysAgo = 30))
        assertEquals(false, ZalbetiaDigital.getCustomParameters()["storeRatingsEligible"])
        assertEquals(0L, ZalbetiaDigital.getCustomParameters()["daysWithoutCrash"])

        // An activity is set first so that the form can reach Shown. take(3) stops collecting
        // after three states.
        ZalbetiaDigital.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        val states = runBlocking { MDHandler.shared.showForm("nps").take(3).toList() }
        assertEquals(listOf(FormState.Loading, FormState.Shown, FormState.Shown), states)
    }

    @Test
    fun aFormBeforeConfigurationIsAnError() {
        MDHandler.push(app)
        // Without MDHandler.shared.push the flow emits only Error and completes, so toList
        // returns.
        val states = runBlocking { MDHandler.shared.showForm("nps").toList() }
        assertEquals(listOf(FormState.Error), states)
    }
}

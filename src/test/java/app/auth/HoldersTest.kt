/*
 * Drives DefaultApplicationGroupCollection and DefaultLocale against a BackendServer on a loopback
 * port. Before each test, holders are pushed on a shared coroutine scope, the server is started,
 * and an ApolloManager is pointed at it with a refresh action that returns a fixed string. After
 * each test the server is stopped and the scope cancelled. Each test changes state through one
 * instance, then builds a second instance on the same client and calls restore to check that the
 * saved state comes back.
 */
package app.auth

import apollo.support.ApolloManager
import com.nordebex.core.ProgramCategory
import backend.BackendServer
import host.pushHolders
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import kotlinx.coroutines.flow.first
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The application-group and locale holders against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HoldersTest {
    /**
     * SupervisorJob keeps one failed child from cancelling the other coroutines in the scope; stop
     * cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var accepted = true
    /**
     * The lambda reads accepted each time the server invokes it, not when it is built, so a test
     * can change the field after the server has started.
     */
    private val backend = BackendServer { accepted }
    private lateinit var server: HttpServer
    private lateinit var apollo: ApolloManager

    @Before
    fun start() {
        pushHolders(scope)
        server = backend.start()
        apollo = ApolloManager()
        // The base URL takes the port the started server reports, so the tests don't rely on a
        // fixed port.
        apollo.setBaseUrl("http://127.0.0.1:${server.address.port}/".toHttpUrl())
        // The refresh action always returns the same token, so requests carry a token without any
        // sign-in flow.
        apollo.setRefreshTokenAction { "token" }
    }

    @After
    fun stop() {
        // A delay of 0 closes the server without waiting for open exchanges to finish.
        server.stop(0)
        scope.cancel()
    }

    /**
     * Polls check up to 200 times with a 50 ms sleep between tries, about 10 seconds in all. It
     * returns on the first true and otherwise throws an AssertionError that names what it waited
     * for.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        repeat(200) { if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun groupsTabsSelectionTabOrderAndRecentApplicationsAreSavedAndRestored() {
        // The server is set without schema id support before any fetch, so the whole test runs
        // against that mode.
        backend.schemaIdSupported = false
        // A node whose first page is no experience program page comes before the dashboard.
        val xp = backend.applicationTypes[0]
        val a1 = xp.applications[0]
        // The first application of the first type is rebuilt with an extra tab t0, holding one
        // TextPage, placed ahead of its own tabs. The type keeps only this one rebuilt
        // application.
        backend.applicationTypes[0] = BackendServer.ApplicationType(xp.type, xp.name, xp.iconTag, listOf(BackendServer.Application(a1.id, a1.name,
            a1.typename, listOf(BackendServer.Tab("t0", "Intro", null, listOf(BackendServer.Page("p0", "Intro", "", "", null, "TextPage")))) + a1.tabs, a1.roles)))
        val role = Role("r1", "Manager")
        val groups = DefaultApplicationGroupCollection(apollo)
        // fetchApplications gives a Result; getOrThrow makes a failed fetch fail the test with its
        // own exception.
        runBlocking { groups.fetchApplications(role, OptionalTabs(notifications = true, scorecards = true)) }.getOrThrow()
        assertEquals(listOf(ProgramCategory.ExperiencePrograms, ProgramCategory.Adhoc),
            groups.applicationGroups.map { it.type })
        val app1 = groups.selectedApplication!!
        val tabs = groups.getApplicationTabs(app1, role)
        // The added t0 does not show up. The optional tabs follow the server's tabs in the order
        // of their flags, and MORE comes last.
        assertEquals(listOf("t1", "t2", "NOTIFICATIONS", "SCORECARDS", "MORE"), tabs.map(ApplicationTab::id))

        // Swapping the first two tabs gives t2, t1, then the rest unchanged.
        val reordered = listOf(tabs[1], tabs[0]) + tabs.drop(2)
        assertTrue(runBlocking { groups.saveTabOrder(reordered, app1, role) })
        runBlocking { groups.selectTab(tabs[1]) }
        val adhoc = groups.applicationGroups.last()
        // Selecting the first tab of the first ad hoc application moves the selection away from
        // app1, which is what the restore checks below look for.
        assertTrue(runBlocking { groups.selectApplication(adhoc, adhoc.applications[0], adhoc.applications[0].tabs[0], role) })

        // The new collection shares no memory with the first, so everything it reports comes from
        // restore and the refetch.
        val restored = DefaultApplicationGroupCollection(apollo)
        assertTrue(runBlocking { restored.restore() })
        runBlocking { restored.fetchApplications(role, OptionalTabs(notifications = true, scorecards = true)) }.getOrThrow()
        assertEquals("adhoc-application", restored.selectedApplication!!.id)
        assertEquals(listOf("t2", "t1"), restored.getApplicationTabs(app1, role).take(2).map(ApplicationTab::id))
        // Recent ids are keyed by role id, newest first: the ad hoc application, then app1.
        assertEquals(listOf("adhoc-application", app1.id), restored.recentApplicationIds["r1"]!!.take(2))
        // Unlike the raw id list, getRecentApplications starts with app1 here.
        assertEquals(app1.id, restored.getRecentApplications(role).first().app.id)
        assertEquals(MenuItem.MoreMenuItem, tabs.last().localType)
    }

    @Test
    fun languagesTranslationsAndTheLanguageChange() {
        val locale = DefaultLocale(apollo)
        // reload loads both the language list and the static translations; getOrThrow surfaces a
        // failed load.
        runBlocking { locale.reload() }.getOrThrow()
        assertEquals(listOf("English", "Deutsch"), locale.availableLanguages.map { it.name })
        assertEquals("Home", locale.staticTranslations["home.title"])
        // Switching to the second language makes translate return its string for the same key.
        runBlocking { locale.setLanguageAsync(locale.availableLanguages[1]) }.getOrThrow()
        assertEquals("Startseite", locale.translate("home.title"))
        // A key the server overrides nothing for gives none: the app's own string shows.
        assertEquals(null, runBlocking { locale.observeStaticTranslation("recent_applications").first() })

        // A second DefaultLocale reads the chosen language back through restore alone.
        val restored = DefaultLocale(apollo)
        assertTrue(runBlocking { restored.restore() })
        assertEquals("Deutsch", restored.language.name)
    }
}

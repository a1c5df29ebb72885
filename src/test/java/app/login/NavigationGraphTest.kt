package app.login

import androidx.compose.ui.semantics.SemanticsActions
import app.auth.MenuItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 1: the signed-in navigation (ApplicationNavigation, as AuthorizedView hosts it for the selected
 * application) over the groups, applications and tabs the backend stand-in serves.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationGraphTest {
    private val fixture = NavFixture()
    private lateinit var host: WindowsHost

    @After
    fun stop() {
        host.close()
        fixture.stop()
    }

    private fun open() {
        host = fixture.openNavigation()
    }

    private fun selected(tab: String) = host.selected(tab)

    private fun tab(id: String) = fixture.groups.selectedApplication!!.tabs.first { it.id == id }

    @Test
    fun serverApplicationsAndTabsBecomeTheGraphAndTheCurrentTabFollowsTheRoute() {
        open()
        with(fixture) {
            host.waitUntil { "t1" == groups.selectedApplicationTab?.id && selected("t1") }
            // The tab bar holds the application's tabs; the drawer lists the other application.
            val texts = host.texts()
            assertTrue(texts.toString(), texts.containsAll(listOf("Reports", "Overview", "Details", "Menu", "Ad hoc")))

            // A tab picked in the tab bar becomes the current tab.
            host.tagged("tab:t2").config[SemanticsActions.OnClick].action!!.invoke()
            host.waitUntil { groups.selectedApplicationTab?.id == "t2" && selected("t2") }

            // A tab the app selects (as the menu's tabs panel does) opens through its deep link.
            runBlocking { groups.selectTab(tab(MenuItem.MoreMenuItem.key)) }
            host.waitUntil { selected(MenuItem.MoreMenuItem.key) && host.texts().count { it == "Alex Doe" } == 2 }

            // Picking another application opens it on its tab.
            val adhoc = groups.applicationGroups.last()
            assertTrue(runBlocking { groups.selectApplication(adhoc, adhoc.applications[0], adhoc.applications[0].tabs[0], user.currentRole) })
            host.waitUntil { selected("adhoc-tab") }
            assertTrue(host.texts().toString(), "Ad hoc" in host.texts() && "Details" !in host.texts())
        }
    }

    @Test
    fun aNonTabRouteIsNoTabChoiceAndATabSelectedThereLeavesIt() {
        open()
        with(fixture) {
            host.waitUntil { selected("t1") }
            host.tagged("button:settings").config[SemanticsActions.OnClick].action!!.invoke()
            host.waitUntil { !selected("t1") }
            host.idle()
            assertEquals("t1", groups.selectedApplicationTab?.id)

            runBlocking { groups.selectTab(tab("t2")) }
            host.waitUntil { selected("t2") }
        }
    }
}

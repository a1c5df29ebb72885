/*
 * Checks the application switcher against a backend that serves an extra group holding two
 * applications. The group is added in the fixture's block because the fixture runs it before
 * fetching the user and the role's applications. The test first selects the group's second
 * application directly and only then composes the switcher. It then taps applications by their
 * text and asserts on the groups holder and on the user activities the backend recorded.
 */
package app.login

import app.theme.AppTheme
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: the application switcher over the groups the backend stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class ApplicationSwitcherTest {
    private val fixture = NavFixture {
        applicationTypes += BackendServer.ApplicationType("EMPLOYEE_PROGRAMS", "Employee", "ep", listOf(
            BackendServer.Application("e1", "Engagement", "EmployeeProgramApplication",
                listOf(BackendServer.Tab("et1", "Survey", null, listOf(BackendServer.Page("ep1", "Results", "DASHBOARD", "rep3", null)))),
                mapOf("r1" to "Manager")),
            BackendServer.Application("e2", "Pulse", "EmployeeProgramApplication",
                listOf(BackendServer.Tab("et2", "Trend", null, listOf(BackendServer.Page("ep2", "Trend", "DASHBOARD", "rep4", null)))),
                mapOf("r1" to "Manager")),
        ))
    }

    @After
    fun stop() = fixture.stop()

    @Test
    fun groupsOpenOnTheCurrentApplicationAndPickingAnotherSwitchesToIt() {
        with(fixture) {
            val employee = groups.applicationGroups.first { it.id == "EMPLOYEE_PROGRAMS" }
            // Selecting Pulse (index 1) first makes it the current application, so its group
            // should open and tapping it later should change nothing; selectApplication's Boolean
            // result must be true.
            assertTrue(runBlocking { groups.selectApplication(employee, employee.applications[1], employee.applications[1].tabs[0], user.currentRole) })
            val host = WindowsHost { AppTheme { ApplicationSwitcherView(groups, user) } }
            // The group that holds the current application (Pulse) starts open; single-application
            // groups show their application.
            host.waitUntil { "Pulse" in host.texts() }
            assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Applications", "Reports", "Employee", "Engagement", "Ad hoc")))

            // Picking the current application does nothing.
            host.click("Pulse")
            host.idle()
            // The configured id e2 reads back from the holder as uuid-e2, while tab ids such as
            // et1 read back as configured.
            assertEquals("uuid-e2", groups.selectedApplication!!.id)
            assertTrue(backend.userActivities.isEmpty())

            // Picking another one reports the switch and opens it on its first tab.
            host.click("Engagement")
            host.waitUntil { groups.selectedApplication!!.id == "uuid-e1" }
            assertEquals("et1", groups.selectedApplicationTab!!.id)
            // The activity report can arrive after the selection has changed, so it is waited for
            // separately rather than asserted at once.
            host.waitUntil { backend.userActivities.isNotEmpty() }
            // Cancels only this host's recomposer; the fixture's server and scope are stopped in
            // stop.
            host.close()
        }
    }
}

package app.login

import androidx.compose.material.DrawerValue
import androidx.compose.material.rememberDrawerState
import androidx.navigation.compose.rememberNavController
import app.theme.AppTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: the Me tab (HomeScreen) with the holders against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val fixture = NavFixture()

    @After
    fun stop() = fixture.stop()

    @Test
    fun accountCardTabsPanelWithTheReorderCalloutOnceAndTheRecentApplicationsOfTheRole() {
        with(fixture) {
            // The user worked in the Experience application before switching to the ad hoc one.
            val experience = groups.applicationGroups.first()
            val adhoc = groups.applicationGroups.last()
            assertTrue(runBlocking { groups.selectApplication(adhoc, adhoc.applications[0], adhoc.applications[0].tabs[0], user.currentRole) })
            val host = WindowsHost {
                AppTheme {
                    HomeScreen(rememberNavController(), groups, experience.applications[0], user, locale, notifier,
                        rememberDrawerState(DrawerValue.Closed), session, debugSettings)
                }
            }
            val callout = app.getString(com.zalbetia.mobile.vf.R.string.onboard_reorder_tabs_button)
            host.waitUntil { "Alex Doe" in host.texts() && callout in host.texts() }
            val texts = host.texts()
            // The account card: name, role, notification state and language.
            assertTrue(texts.toString(), texts.containsAll(listOf("Manager", "English")))
            // The tabs panel skips the first tab and shows the next four.
            assertTrue(texts.toString(), "Details" in texts && "Overview" !in texts)
            assertTrue(texts.toString(), app.getString(com.zalbetia.mobile.vf.R.string.scorecard_screen_title) in texts)
            // The recent applications of the role: the Experience application ("Reports"), without the
            // current one.
            assertTrue(texts.toString(), "Reports" in texts && "Ad hoc" !in texts)
            // Once seen, the callout stays away.
            session.updateTutorialCallouts(true, true)
            host.waitUntil { callout !in host.texts() }
            assertEquals(true, session.tutorialCallouts.reorderTabsButton)
            assertFalse(callout in host.texts())
            host.close()
        }
    }
}

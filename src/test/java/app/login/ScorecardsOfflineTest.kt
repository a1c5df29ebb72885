package app.login

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import app.auth.MenuItem
import com.nordebex.util.Availability
import host.HostedMainApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 6's branch: offline, the scorecards tab shows the connection error and opens its React view
 * only on a refresh once the connection is back. (A class of its own: React Native's executor
 * classes stay broken in a JVM after their first failed load.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedMainApplication::class, shadows = [host.ShadowHermesExecutor::class])
class ScorecardsOfflineTest {
    private val fixture = NavFixture()
    private lateinit var host: WindowsHost

    @After
    fun stop() {
        host.close()
        fixture.stop()
    }

    private fun props(screen: String) = host.props(screen)

    @Test
    fun offlineTheScorecardsTabWaitsForTheConnectionAndARefresh() {
        with(fixture) {
            session.internetStatus = Availability.Unavailable
            host = openNavigation(ReactScreensTest.ReactHostActivity::class.java)
            runBlocking { groups.selectTab(groups.selectedApplication!!.tabs.first { it.localType == MenuItem.ScorecardsMenuItem }) }
            val offline = app.getString(com.zalbetia.mobile.vf.R.string.internet_unavailable_title)
            host.waitUntil { offline in host.texts() }
            val refresh = host.tagged("button:refresh")
            assertTrue(refresh.config.contains(SemanticsProperties.Disabled))
            assertEquals(null, props("scorecards"))

            session.internetStatus = Availability.Available
            host.waitUntil { !host.tagged("button:refresh").config.contains(SemanticsProperties.Disabled) }
            host.tagged("button:refresh").config[SemanticsActions.OnClick].action!!.invoke()
            host.waitUntil { props("scorecards") != null }
        }
    }
}

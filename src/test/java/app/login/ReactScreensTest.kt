package app.login

import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.auth.MenuItem
import app.auth.WebViewBridge
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.nordebex.ReactBaseActivity
import host.HostedMainApplication
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 6: the React screens of the signed-in navigation (the scorecards tab, the forward-by-email
 * route) in the app's React host: each hands its props to a React view, whose instance starts up to
 * the JS engine (host/ShadowHermesExecutor stands in for the device's libhermes).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedMainApplication::class, shadows = [host.ShadowHermesExecutor::class])
class ReactScreensTest {
    /** An activity of the app's React host (MainActivity's base) for the navigation alone. */
    class ReactHostActivity : ReactBaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(com.zalbetia.mobile.vf.R.style.Theme_AppCompat_Light_DarkActionBar)
            super.onCreate(savedInstanceState)
        }

        override fun replaceFragment(fragment: Fragment) {}
    }

    private val fixture = NavFixture()
    private lateinit var host: WindowsHost

    @After
    fun stop() {
        if (::host.isInitialized) host.close()
        fixture.stop()
    }

    private fun props(screen: String) = host.props(screen)

    @Test
    fun scorecardsTabAndForwardByEmailRouteOpenReactViewsWithTheirProps() {
        with(fixture) {
            discovered()
            host = openNavigation(ReactHostActivity::class.java)
            host.waitUntil { host.selected("t1") }

            runBlocking { groups.selectTab(groups.selectedApplication!!.tabs.first { it.localType == MenuItem.ScorecardsMenuItem }) }
            host.waitUntil { props("scorecards") != null }
            val scorecards = props("scorecards")!!
            assertEquals("r1", scorecards.getString("activeRoleId"))
            assertEquals("Manager", scorecards.getString("activeRoleName"))
            val manager = (app as ReactApplication).reactNativeHost.reactInstanceManager
            assertTrue(manager.hasStartedCreatingInitialContext())

            // The web tab's page asks for the forward-by-email screen with its data.
            runBlocking { groups.selectTab(groups.selectedApplication!!.tabs.first { it.id == "t1" }) }
            host.waitUntil { host.views(WebView::class.java).any { shadowOf(it).getJavascriptInterface("ReactNativeWebView") != null } }
            val bridge = host.views(WebView::class.java).firstNotNullOf { shadowOf(it).getJavascriptInterface("ReactNativeWebView") } as WebViewBridge
            bridge.postMessage(JSONObject().put("type", "navigateInternal")
                .put("payload", JSONObject().put("screen", "forwardByMail").put("data", JSONObject().put("subject", "Q3"))).toString())
            host.waitUntil { props("forwardByMail") != null }
            val forward = props("forwardByMail")!!
            assertEquals("Q3", forward.getString("subject"))
            assertEquals("Manager", forward.getString("activeRoleName"))
        }
    }
}

/** The solo screen's props of the React view showing [screen]. */
internal fun WindowsHost.props(screen: String): Bundle? = views(ReactRootView::class.java)
    .mapNotNull { it.appProperties?.getBundle("soloScreen") }.firstOrNull { it.getString("name") == screen }

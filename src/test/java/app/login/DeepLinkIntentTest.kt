package app.login

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import app.auth.MenuItem
import app.auth.AppConfig
import app.login2.handleIntent
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 5: links and notifications handed to MainActivity (through the handler its onCreate and
 * onNewIntent call) land, once the signed-in navigation runs, on their tab, page or modal.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkIntentTest {
    private val fixture = NavFixture()
    private lateinit var host: WindowsHost

    @After
    fun stop() {
        host.close()
        fixture.stop()
    }

    private fun loadedUrls() = host.views(WebView::class.java).mapNotNull { shadowOf(it).lastLoadedUrl }

    @Test
    fun aNotificationALinkOfTheAppAndAPageLinkLandOnTheirTabAndModal() {
        with(fixture) {
            discovered()
            // The notification that started the app is waiting when the navigation comes up.
            handleIntent(Intent().putExtra("extra", JSONObject().put("notificationType", "EXPORT_READY_FOR_DOWNLOAD")
                .put("url", "static/notificationCenter").toString()))
            host = openNavigation()
            host.waitUntil { groups.selectedApplicationTab?.localType is MenuItem.NotificationsMenuItem && host.selected("NOTIFICATIONS") }

            // A link of the app's own scheme opens the application's report tab.
            handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${AppConfig.shared.storage.env.customUrlScheme}://mm3/reports/rep2")))
            host.waitUntil { groups.selectedApplicationTab?.id == "t2" && host.selected("t2") }

            // A page link opens the page in the modal, over the tab, with the role it names.
            handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.example/acme/pages/p9?roleId=r2")))
            host.waitUntil { loadedUrls().any { "/pages/p9" in it } }
            val page = loadedUrls().first { "/pages/p9" in it }.toHttpUrl()
            assertEquals("https://acme.example/api-comp/reporting/landing/acme/pages/p9", page.newBuilder().query(null).build().toString())
            assertEquals("r2", page.queryParameter("roleId"))
            assertEquals("true", page.queryParameter("hideNav"))
            assertTrue(!host.selected("t2") && groups.selectedApplicationTab?.id == "t2")
            // Back closes the modal.
            host.activity.onBackPressedDispatcher.onBackPressed()
            host.waitUntil { host.selected("t2") }

            // A link with no page, report or response opens the modal with no page to load.
            handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.example/acme/dashboards/d1")))
            host.waitUntil { !host.selected("t2") }
            host.idle()
            assertEquals(emptyList<String>(), loadedUrls())
        }
    }

    @Test
    fun aPushOfAResponseOpensTheResponseModalWithItsIdApplicationAndTheUsersRole() {
        with(fixture) {
            discovered()
            host = openNavigation()
            host.waitUntil { host.selected("t1") }
            // The push service's intent: its extras carry the link and the notification's type.
            handleIntent(Intent().putExtra("google.message_id", "m1").putExtra("notificationType", "SURVEY_ACTIVITY")
                .putExtra("url", "https://acme.example/acme/views/response?surveyid=s5&fi.region=north"))
            host.waitUntil { loadedUrls().any { "/views/response" in it } }
            val page = loadedUrls().first { "/views/response" in it }.toHttpUrl()
            assertEquals("s5", page.queryParameter("v.id"))
            assertEquals(groups.selectedApplication!!.id, page.queryParameter("applicationId"))
            assertEquals(null, page.queryParameter("surveyid"))
            // A link without a role opens for the user's role.
            assertEquals(user.currentRole.id, page.queryParameter("roleId"))
        }
    }
}

/*
 * Tests the signed-in app's web tab under Robolectric against one loopback HTTPS server that
 * handles sign-in and backend queries. The tests act as the page through the WebView's client,
 * chrome client and JavaScript bridge. start builds the session, user, application groups and app
 * state over one ApolloManager, then blocks until the user and applications are loaded. open
 * launches the navigation and waits for the first page load; only after that can web, client and
 * post find the WebView in the activity's view tree. stop shuts the sign-in server and cancels the
 * shared coroutine scope.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import apollo.support.ApolloManager
import app.auth.ApplicationTab
import app.auth.DefaultApplicationGroupCollection
import app.auth.DefaultLocale
import app.auth.DefaultSession
import app.auth.DefaultUser
import app.auth.ExpressServer
import app.auth.ExpressServerConfig
import app.auth.FeatureFlags
import app.auth.FilterState
import app.auth.LoginState
import app.auth.MenuItem
import app.auth.MobileConfig
import app.auth.NotifierState
import app.auth.OptionalTabs
import app.auth.ServiceSettings
import app.auth.StateDelegate
import app.auth.WebViewBridge
import backend.BackendServer
import com.nordebex.core.DefaultAppState
import com.zalbetia.auth.SignInTestHost
import com.zalbetia.auth.signInThroughModule
import com.zalbetia.mobile.vf.R
import java.io.File
import host.pushHolders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** A tap on a link to [url] in the page's main frame, as the WebView hands it to its client. */
internal fun request(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * A web tab (MAXWebView) of a signed-in session, with the sign-in, discovery and backend stand-ins
 * on one loopback HTTPS server; the page's side is played as the WebView would: its bridge calls,
 * its client callbacks.
 */
@RunWith(RobolectricTestRunner::class)
class WebTabTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The session, user, app state and pushHolders all share this scope. SupervisorJob keeps one
     * failing child from cancelling the rest, and stop cancels everything at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var signIn: SignInTestHost
    /**
     * The check defers to the sign-in server's acceptsAccessToken. signIn is read only when the
     * lambda runs, so it may be assigned later in start as long as no request arrives before that.
     */
    private val backend = BackendServer { signIn.server.acceptsAccessToken(it) }
    /**
     * The app state receives this same instance, so tests read and set the stored filters directly
     * through it.
     */
    private val filters = FilterState()
    private val debugSettings = ServiceSettings()
    private lateinit var mobileConfig: MobileConfig
    private lateinit var session: DefaultSession
    private lateinit var groups: DefaultApplicationGroupCollection
    private lateinit var user: DefaultUser
    private lateinit var state: DefaultAppState
    private lateinit var locale: DefaultLocale
    private lateinit var featureFlags: FeatureFlags
    private lateinit var notifier: NotifierState
    /**
     * Assigned only by open; web, client, post and nextStarted all dereference it.
     */
    private lateinit var host: WindowsHost

    @Before
    fun start() {
        // The loopback server's trust store is set first, as the client reads it when built.
        System.setProperty("javax.net.ssl.trustStore", File(javaClass.getResource("/backend/loopback-tls.p12")!!.toURI()).path)
        System.setProperty("javax.net.ssl.trustStorePassword", "loopback")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        pushHolders(scope)
        signIn = SignInTestHost(3600) { backend.register(it) }
        // Setup fails here, before any model is built, if signing in through the module does not
        // succeed.
        assertTrue(signInThroughModule(signIn))

        // One Apollo client aimed at the server root serves every model below. toHttpUrl throws if
        // the base is not a valid URL.
        val apollo = ApolloManager().apply { setBaseUrl("${signIn.base}/".toHttpUrl()) }
        session = DefaultSession(app, scope, apollo)
        session.status = LoginState.LoggedOut
        // Discovery probes a company's host on the default port, which a loopback server is not on:
        // the result it would store is stored.
        session.expressServer = ExpressServer("${signIn.base}/acme").also {
            // The holder is private, so reflection is used to set it. The stored config's URL is
            // the server root, while the express server itself is addressed under the company
            // path.
            ReflectionHelpers.getField<StateDelegate<ExpressServerConfig?>>(it, "discoveryStateHolder").value =
                ExpressServerConfig("acme", "${signIn.base}/".toHttpUrl(), false)
        }
        groups = DefaultApplicationGroupCollection(apollo)
        user = DefaultUser(app, apollo, scope)
        mobileConfig = MobileConfig(apollo)
        locale = DefaultLocale(apollo)
        featureFlags = FeatureFlags(apollo)
        notifier = NotifierState(app, apollo)
        // filters and debugSettings are the fields' own instances, so later assertions on them see
        // what the app state writes.
        state = DefaultAppState(app, scope, scope, apollo, session, user, notifier, groups, mobileConfig, featureFlags, debugSettings, locale, filters)
        // Blocking here guarantees the current role and the selected application exist before a
        // test calls open or reads tab. getOrThrow turns a failed result into a setup failure.
        runBlocking {
            user.reload().getOrThrow()
            // The notifications and scorecards tabs are requested; the message test expects
            // navigation to land on a notifications tab.
            groups.fetchApplications(user.currentRole, OptionalTabs(notifications = true, scorecards = true)).getOrThrow()
        }
    }

    @After
    fun stop() {
        signIn.stop()
        scope.cancel()
    }

    /**
     * The first tab with a URL in the selected application, which is the page the tests load.
     * Throws if nothing is selected or no tab has a URL.
     */
    private val tab: ApplicationTab get() = groups.selectedApplication!!.tabs.first { it.url != null }

    /** The app's signed-in navigation, on the application's first tab: the web tab. */
    private fun open() {
        host = openNavigation(state, session, user, locale, mobileConfig, featureFlags, notifier, debugSettings, groups)
        // findWebView returns null until a WebView is attached, so one wait covers both the view
        // appearing and its first load.
        host.waitUntil { findWebView(host.activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } != null }
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    private val web get() = findWebView(host.activity.window.decorView)!!
    /**
     * The cast fails the test if the WebView's client is anything other than BrowserViewClient.
     */
    private val client get() = shadowOf(web).webViewClient as BrowserViewClient

    /**
     * For example, post("reload") sends {"type":"reload","payload":null}. A missing payload
     * becomes JSON null, not an absent key. The looper is then idled so the app's reaction has run
     * before the caller asserts.
     */
    private fun post(type: String, payload: JSONObject? = null) {
        val bridge = shadowOf(web).getJavascriptInterface("ReactNativeWebView") as WebViewBridge
        bridge.postMessage(JSONObject().put("type", type).put("payload", payload ?: JSONObject.NULL).toString())
        host.idle()
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the queue, so consecutive calls return
        // successive starts, not the same one.
        host.waitUntil { intent = shadowOf(host.activity).nextStartedActivity; intent != null }
        return intent!!
    }

    @Test
    fun tabLoadsWithTheTokenAndHeadersFiltersSyncBothWaysAndA401RefreshesAndReloads() {
        open()
        val shadow = shadowOf(web)
        val url = shadow.lastLoadedUrl.toHttpUrl()
        // Dropping the query isolates the path, the server base plus the company path plus the
        // tab's URL; the query parameters are checked one by one below.
        assertEquals("${signIn.base}/acme/${tab.url}", url.newBuilder().query(null).build().toString())
        assertEquals(groups.selectedApplication!!.id, url.queryParameter("applicationId"))
        assertEquals(user.currentRole.id, url.queryParameter("roleId"))
        assertEquals("true", url.queryParameter("mobileHybrid"))
        // The token travels as an extra header, not in the URL. The Bearer prefix is stripped
        // before the sign-in server checks it.
        val token = shadow.lastAdditionalHttpHeaders["authorization"]!!.removePrefix("Bearer ")
        assertTrue(signIn.server.acceptsAccessToken(token))
        assertEquals("false", shadow.lastAdditionalHttpHeaders["x-zalbetia-text-selection-enabled"])

        // The page's filters become the stored ones, and stored ones reach the page.
        client.doUpdateVisitedHistory(web, "$url&f.region=north", false)
        // The page reporting a visited URL with an f. parameter makes the app store that pair as
        // the filter set.
        host.waitUntil { filters.filters == setOf("f.region" to "north") }
        filters.updateFilters(setOf("f.region" to "south"))
        // Changing the stored filters pushes them into the page as evaluated JavaScript carrying
        // the new value.
        host.waitUntil { shadow.lastEvaluatedJavascript.orEmpty().contains("f.region=south") }
        // A page that is no http page (a blank one) leaves the filters as they are.
        client.doUpdateVisitedHistory(web, "about:blank", false)
        host.idle()
        assertEquals(setOf("f.region" to "south"), filters.filters)

        // A 401 on the page refreshes the token and reloads.
        client.onReceivedHttpError(web, request(url.toString()), WebResourceResponse("text/html", "utf-8", 401, "Unauthorized", emptyMap(), null))
        host.waitUntil { shadow.reloadInvocations == 1 }
        // After the 401, the session holds a new access token that the sign-in server also
        // accepts.
        assertNotEquals(token, session.recentAccessToken)
        assertTrue(signIn.server.acceptsAccessToken(session.recentAccessToken!!))

        // The file chooser answers the page's input with the picked document.
        val picked = ArrayList<Array<Uri>?>()
        val chooser = shadow.webChromeClient
        chooser.onShowFileChooser(web, ValueCallback { picked += it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(".pdf")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
        // The accept type .pdf is turned into the application/pdf MIME type on an
        // ACTION_OPEN_DOCUMENT request.
        val pick = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        assertEquals("application/pdf", pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.single())
        val document = Uri.parse("content://docs/report.pdf")
        // Delivers the result as if the user had picked the document; the chooser's callback must
        // then receive exactly that one Uri.
        shadowOf(host.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(document))
        host.waitUntil { picked.isNotEmpty() }
        assertEquals(listOf(document), picked.single()!!.toList())
    }

    @Test
    fun inAppMessagesGoBackReportHistoryAndSwitchTabs() {
        open()
        val shadow = shadowOf(web)
        // With no back history, a historyChanged message makes the app call setCanGoBack(false) in
        // the page.
        post("historyChanged")
        assertTrue(shadow.lastEvaluatedJavascript.contains("setCanGoBack(false)"))
        shadow.setCanGoBack(true)
        post("reload")
        // Once the WebView reports it can go back, the page's reload message results in exactly
        // one goBack.
        host.waitUntil { shadow.goBackInvocations == 1 }

        // The mobileWatchlist screen leads to the notifications tab, not a web tab.
        post("navigateInternal", JSONObject().put("screen", "mobileWatchlist"))
        host.waitUntil { groups.selectedApplicationTab?.localType is MenuItem.NotificationsMenuItem }
        // Leaving the notifications tab fetches the unseen-message count again and keeps polling it.
        val polls = backend.received.count { it.operationName == "UserMessages" }
        runBlocking { groups.selectTab(tab) }
        host.waitUntil { host.selected(tab.id) }
        host.waitUntil { backend.received.count { it.operationName == "UserMessages" } > polls }
        // A plain navigate to the notification settings address also selects the notifications
        // tab.
        post("navigate", JSONObject().put("href", "${signIn.base}/acme/static/notificationSettings"))
        host.waitUntil { groups.selectedApplicationTab?.localType is MenuItem.NotificationsMenuItem }
    }

    @Test
    fun outwardMessagesOpenTheBrowserShareAnExportAndDownloadAnAttachment() {
        // The backend serves these bytes by file name; the download and export below read them
        // back.
        backend.files["report.pdf"] = "attachment".toByteArray()
        backend.files["dash"] = "png".toByteArray()
        open()
        post("navigateExternal", JSONObject().put("href", "https://help.example.org/faq"))
        assertEquals("https://help.example.org/faq", nextStarted().dataString)

        // A link the page follows to a download lands in the app's files and opens.
        assertTrue(client.shouldOverrideUrlLoading(web, request("${signIn.base}/downloads/report.pdf")))
        val opened = nextStarted()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(app.getString(R.string.attachment_download_started, "report.pdf"), ShadowToast.getTextOfLatestToast())
        // The attachment is written under the app's external files directory with its original
        // name.
        val saved = File(app.getExternalFilesDir(null), "downloads/attachments/report.pdf")
        assertEquals("attachment", saved.readText())
        assertTrue(opened.data.toString().endsWith("report.pdf"))

        // An export is downloaded and offered to the share chooser with the dashboard's URL.
        post("navigateInternal", JSONObject().put("screen", "exportAction").put("data", JSONObject()
            .put("filename", "dash").put("postUrl", "/downloads/dash").put("u", "/reports/r7?roleId=${user.currentRole.id}")))
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The export's relative u path is resolved against the server base and company path to
        // build the shared text.
        assertEquals("${signIn.base}/acme/reports/r7?roleId=${user.currentRole.id}", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(app.getString(R.string.dashboard_export_started, "dash"), ShadowToast.getTextOfLatestToast())
    }
}

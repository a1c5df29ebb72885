package app.login

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.auth.DefaultApplicationGroupCollection
import app.auth.LoginState
import app.theme.AppTheme
import com.nordebex.core.FeatureState
import com.nordebex.core.UiFramework
import com.zalbetia.digital.mobilesdk.ZalbetiaDigital
import com.zalbetia.notifications.Notifications
import crashreport.MDHandler
import crashreport.MDHandlerConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * The settings screens in the app's signed-in navigation (the top bar's settings button, then each
 * entry by the app's own routes), with the holders the app builds, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val fixture = NavFixture {
        featureFlags["enableMMFeedbackScreen"] = true
        mobileConfig["isMM3Enabled"] = false
    }
    private val app = fixture.app
    private val backend = fixture.backend
    private val session = fixture.session
    private val user = fixture.user
    private val groups = fixture.groups
    private lateinit var host: WindowsHost

    @Before
    fun start() {
        // Animations end at once, as with animations off in the developer options: the busy
        // spinner of the settings would otherwise keep the looper's frames running.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        runBlocking {
            fixture.locale.reload().getOrThrow()
            fixture.mobileConfig.reload().getOrThrow()
            fixture.featureFlags.reload().getOrThrow()
        }
    }

    @After
    fun stop() {
        if (::host.isInitialized) host.close()
        fixture.stop()
    }

    /** The app's navigation, opened on its settings as the top bar's settings button opens them. */
    private fun settings(): WindowsHost {
        host = fixture.openNavigation()
        // The app state asks the session for its token, which a sign-in would have stored: the fixture's stands in.
        fixture.apollo.setRefreshTokenAction { "token" }
        host.waitUntil { host.selected("t1") }
        host.tagged("button:settings").config[SemanticsActions.OnClick].action!!.invoke()
        host.waitUntil { "3.17.7 (4270)" in host.texts() }
        return host
    }

    /**
     * The node showing [text] that the user sees: the topmost on screen (the tab bar's lie below the
     * screen's; a closed drawer's, laid out beside the window, and those scrolled out of view come last).
     */
    private fun WindowsHost.node(text: String) = nodes()
        .filter { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        .minBy { if (it.boundsInWindow.isEmpty) Float.MAX_VALUE else it.boundsInWindow.top }

    /** Taps the control that holds [text] (the text itself or the row around it). */
    private fun WindowsHost.tap(text: String) {
        waitUntil { text in texts() }
        click(node(text))
    }

    /** Taps the settings' entry [id] (its row), scrolled into view or not. */
    private fun WindowsHost.entry(id: String) = click(tagged("title:$id"))

    private fun WindowsHost.click(at: SemanticsNode) {
        var node: SemanticsNode? = at
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun WindowsHost.back() {
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { "3.17.7 (4270)" in texts() }
    }

    /** Toggles the one switch on screen that takes taps (the PIN switch; the notifications one shows only). */
    private fun WindowsHost.toggleSwitch() {
        nodes().single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun meShowsTheUserVersionAndEntriesAndARolePickSwitchesTheRole() {
        val host = settings()
        assertTrue(host.texts().containsAll(listOf("Alex Doe", "Example", "Manager", "Reorder", "Notifications", "English",
            "Share feedback", "Contact support", "Log out")))
        // Each entry opens its screen in the app's settings graph.
        for ((entry, shown) in listOf("language" to "Deutsch", "help" to "General help", "reorderTabs" to "Reorder tabs")) {
            host.entry(entry)
            host.waitUntil { shown in host.texts() }
            host.back()
        }

        host.entry("roles")
        host.tap("Analyst")
        host.waitUntil { user.currentRole.id == "r2" }
        // Picking the first role again switches back to it.
        host.tap("Manager")
        host.waitUntil { user.currentRole.id == "r1" }
    }

    @Test
    fun pinSwitchTurnsThePinOffAndOn() {
        session.localCredentials = session.localCredentials.copy(status = FeatureState.Optional, pinSHA256 = "abc")
        val host = settings()
        host.waitUntil { "Biometric login" in host.texts() }
        host.toggleSwitch()
        host.waitUntil { !session.localCredentials.hasPin() }
        assertEquals(FeatureState.Optional, session.localCredentials.status)
        host.toggleSwitch()
        host.waitUntil { session.localCredentials.isLoginRequired }
    }

    @Test
    fun helpEntriesAndThePrivacyPolicyOpenTheirLinksInTheBrowser() {
        val host = settings()
        host.entry("help")
        host.tap("General help")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://mobilesupport.vendor.example", intent.dataString)
        host.tap("Report an issue")
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://mobilesupport.vendor.example/s/contactsupport"))
        host.back()
        host.entry("privacyPolicy")
        assertEquals("https://www.vendor.example/privacy-policy", shadowOf(app).nextStartedActivity.dataString)
    }

    /** Debug settings have no entry in this build's settings (BuildConfig.DEBUG is off): the screen alone. */
    @Test
    fun debugSettingsShowTheConfigAndStoreTheSwitches() {
        val debugSettings = fixture.debugSettings
        debugSettings.setNativeDebugSetting(UiFramework.React)
        host = WindowsHost { AppTheme { DebugSettingsScreen(debugSettings, fixture.featureFlags, fixture.mobileConfig, session) } }
        host.waitUntil { "Switch to React [React]" in host.texts() }
        host.tap("Reset")
        assertEquals(UiFramework.Unset, runBlocking { debugSettings.getPlatformNativeDebugSettingFlow().first() })
        assertTrue(host.texts().contains("Allow Text Selection"))
    }

    @Test
    fun languagePickChangesItOnTheServer() {
        val host = settings()
        host.entry("language")
        host.tap("Deutsch")
        host.waitUntil { backend.userLanguageId == "2" && fixture.locale.translate("home.title") == "Startseite" }
    }

    @Test
    fun notificationsShowTheStatusLinkTheSystemSettingsTheSwitchTurnsThemOnAndTheSubscriptionsShow() {
        fixture.discovered()
        user.notificationStatus = Notifications.PermissionStatus.Unauthorized
        val host = settings()
        host.entry("notifications")
        host.tap("Notifications are off")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // On API 25 it opens the app's details screen, which takes the package as its data (that
        // platform lets the screen's plain context start it, as the target below P does here).
        val (sdk, target) = Build.VERSION.SDK_INT to app.applicationInfo.targetSdkVersion
        fun device(level: Int, targetLevel: Int) {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)
            app.applicationInfo.targetSdkVersion = targetLevel
        }
        device(Build.VERSION_CODES.N_MR1, Build.VERSION_CODES.N_MR1)
        try { host.tap("Notifications are off") } finally { device(sdk, target) }
        assertEquals("package:${app.packageName}", shadowOf(app).nextStartedActivity.dataString)

        // Granted but off in the app: the switch turns them on and the server hears of it.
        backend.mobileApps.getValue("mm3").notificationsEnabled = false
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        user.notificationStatus = Notifications.PermissionStatus.Disabled
        host.waitUntil { "Notifications are off" !in host.texts() }
        host.toggleSwitch()
        host.waitUntil { "Notifications are on" in host.texts() && backend.mobileApps.getValue("mm3").notificationsEnabled == true }

        fixture.notifier.isEnabled = true
        host.waitUntil { host.views(WebView::class.java).any { shadowOf(it).lastLoadedUrl != null } }
        val page = host.views(WebView::class.java).firstNotNullOf { shadowOf(it).lastLoadedUrl }.toHttpUrl()
        assertTrue(page.encodedPath, page.encodedPath.endsWith("/static/notificationSubscriptions"))
        assertEquals("true", page.queryParameter("hideNav"))

        // After a new token, as on a resume past the old one's expiry, the page's links and its
        // error view still work.
        val web = host.views(WebView::class.java).first { shadowOf(it).lastLoadedUrl != null }
        session.recentAccessToken = "token2"
        host.idle()
        val link = "https://acme.example/acme/pages/p2"
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(link))
        host.waitUntil { shadowOf(web).lastLoadedUrl == link }
        shadowOf(web).webViewClient.onReceivedHttpError(web, request(link), WebResourceResponse("text/html", "utf-8", 500, "Server Error", emptyMap(), null))
        host.waitUntil { "Refresh" in host.texts() }
    }

    @Test
    fun reorderedTabsAreSavedForTheRoleAndCancelLeavesTheOrder() {
        val host = settings()
        host.entry("reorderTabs")
        host.waitUntil { "Reorder tabs" in host.texts() }
        val overview = host.node("Overview").boundsInWindow
        val details = host.node("Details").boundsInWindow
        drag(host, overview.center.x, overview.center.y, details.center.y + 4)
        host.tap("Save")
        val app1 = groups.selectedApplication!!
        host.waitUntil { groups.getApplicationTabs(app1, user.currentRole).first().id == "t2" }
        assertEquals("MORE", groups.getApplicationTabs(app1, user.currentRole).last().id)
        val restarted = DefaultApplicationGroupCollection(fixture.apollo).apply { runBlocking { restore() } }
        assertEquals(groups.applicationTabOrder, restarted.applicationTabOrder)

        host.waitUntil { "3.17.7 (4270)" in host.texts() }
        host.entry("reorderTabs")
        host.waitUntil { "Reorder tabs" in host.texts() }
        drag(host, overview.center.x, overview.center.y, details.center.y + 4)
        host.tap("Cancel")
        assertEquals("t2", groups.getApplicationTabs(app1, user.currentRole).first().id)
    }

    private fun drag(host: WindowsHost, x: Float, fromY: Float, toY: Float) {
        val view = host.activity.window.decorView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float, at: Long) {
            val event = MotionEvent.obtain(down, at, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, fromY, down)
        // The long press times out on kotlinx's default delay, which keeps wall-clock time.
        repeat(40) { host.idle(); Thread.sleep(20) }
        val steps = 10
        for (i in 1..steps) {
            send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / steps, SystemClock.uptimeMillis())
            host.idle()
        }
        send(MotionEvent.ACTION_UP, toY, SystemClock.uptimeMillis())
        host.idle()
    }

    @Test
    fun shareFeedbackOpensTheFormAndLogOutAsksThenLogsOut() {
        MDHandler.push(app)
        MDHandler.shared.push(MDHandlerConfig("c1", "Corp", user.currentRole, user.currentRole, true, Clock.System.now()))
        session.status = LoginState.LoggedOut
        val host = settings()
        ZalbetiaDigital.setActivity(host.activity)
        host.entry("feedback")
        // The form shows over the settings, which stay busy behind it.
        host.waitUntil { host.nodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null } }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        host.entry("logOut")
        host.tap("Yes")
        host.waitUntil { session.status is LoginState.LogoutInProgress }
        assertTrue(backend.userActivities.any { it.toString().contains("Log out") })
    }
}

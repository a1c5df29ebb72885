package app.login

import android.Manifest
import android.content.Intent
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.material.DrawerValue
import androidx.compose.material.rememberDrawerState
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import apollo.support.ApolloManager
import app.auth.DefaultApplicationGroupCollection
import app.auth.DefaultLocale
import app.auth.DefaultSession
import app.auth.DefaultUser
import app.auth.ExpressServer
import app.auth.ExpressServerConfig
import app.auth.FeatureFlags
import app.auth.FileContainer
import app.auth.LoginState
import app.auth.MobileConfig
import app.auth.NotifierState
import app.auth.OptionalTabs
import app.auth.PreferenceStore
import app.auth.RuntimeConfig2
import app.auth.ServiceSettings
import app.auth.StateDelegate
import app.logging.AppLogger
import app.login2.ProvideActivity
import app.theme.AppTheme
import backend.BackendServer
import com.google.firebase.FirebaseApp
import com.nordebex.PinnedOkHttpClientFactory
import com.nordebex.core.AESCipherKey
import com.nordebex.core.FeatureState
import com.nordebex.core.UiFramework
import com.nordebex.util.DeviceInfo
import com.sun.net.httpserver.HttpServer
import com.zalbetia.digital.mobilesdk.ZalbetiaDigital
import com.zalbetia.notifications.Notifications
import crashreport.MDHandler
import crashreport.MDHandlerConfig
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** The settings screens with the holders the app builds, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val backend = BackendServer { true }
    private val before = Thread.getDefaultUncaughtExceptionHandler()
    private lateinit var server: HttpServer
    private lateinit var apollo: ApolloManager
    private lateinit var session: DefaultSession
    private lateinit var user: DefaultUser
    private lateinit var groups: DefaultApplicationGroupCollection
    private lateinit var locale: DefaultLocale
    private lateinit var mobileConfig: MobileConfig
    private lateinit var flags: FeatureFlags
    private val debugSettings = ServiceSettings()
    private lateinit var notifier: NotifierState

    @Before
    fun start() {
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        AndroidKeyStoreProvider.install()
        // Animations end at once, as with animations off in the developer options: the busy
        // spinner of the settings would otherwise keep the looper's frames running.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle())
        DeviceInfo.push(DeviceInfo.DeviceConfiguration(app.contentResolver, null))
        AppLogger.push(app)
        RuntimeConfig2.push(app to scope)
        PreferenceStore.push(app)
        FileContainer.push(app)
        AESCipherKey.push(app)
        PinnedOkHttpClientFactory.push(app to false)
        server = backend.start()
        apollo = ApolloManager()
        apollo.setBaseUrl("http://127.0.0.1:${server.address.port}/".toHttpUrl())
        apollo.setRefreshTokenAction { "token" }
        backend.featureFlags["enableMMFeedbackScreen"] = true
        backend.mobileConfig["isMM3Enabled"] = false
        session = DefaultSession(app, scope, apollo)
        user = DefaultUser(app, apollo, scope)
        groups = DefaultApplicationGroupCollection(apollo)
        locale = DefaultLocale(apollo)
        mobileConfig = MobileConfig(apollo)
        flags = FeatureFlags(apollo)
        notifier = NotifierState(app, apollo)
        runBlocking {
            user.reload().getOrThrow()
            groups.fetchApplications(user.currentRole, OptionalTabs(notifications = true, scorecards = true)).getOrThrow()
            locale.reload().getOrThrow()
            mobileConfig.reload().getOrThrow()
            flags.reload().getOrThrow()
        }
    }

    @After
    fun stop() {
        server.stop(0)
        scope.cancel()
        Thread.setDefaultUncaughtExceptionHandler(before)
    }

    /** The settings as the signed-in navigation holds them: MeView first, its entries by route. */
    private var nav: androidx.navigation.NavHostController? = null

    private fun settings(start: String = "Me") = ComposeHost {
        AppTheme { ProvideActivity(LocalContext.current as ComponentActivity) {
            val navController = rememberNavController().also { nav = it }
            val drawerState = rememberDrawerState(DrawerValue.Closed)
            NavHost(navController, startDestination = start) {
                composable("Me") {
                    MeView(navController, session, user, locale, mobileConfig, flags, groups, notifier, drawerState)
                }
                composable("UserRoles") { UserRolesView.showUserRoles(session, user, groups) }
                composable("LanguageView") { LanguageSelectionView(navController, session, locale) }
                composable("HelpView") { HelpContent.helpContent(it) }
                composable("DebugSettings") { DebugSettingsScreen(debugSettings, flags, mobileConfig, session) }
                composable("NotificationView") {
                    NotificationsScreen(navController, user, session, groups, mobileConfig, debugSettings, notifier, groups.selectedApplication!!)
                }
                reorderTabsRoute(navController, user, groups, drawerState)
            }
        } }
    }

    /** The semantics of the screen and of any dialog shown over it. */
    /** Named apart from ComposeHost.nodes(), the main window only, which as a member would win over it. */
    private fun ComposeHost.windowNodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        windows.flatMap(::roots).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    private fun ComposeHost.allTexts() = windowNodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    private fun ComposeHost.node(text: String) =
        windowNodes().first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    /** Runs frames until [done] holds; the theme and the holders load on other threads, so this waits up to a minute. */
    private fun ComposeHost.await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out; on screen: ${allTexts()}")
    }

    /** Taps the control that holds [text] (the text itself or the row around it). */
    private fun ComposeHost.tap(text: String) {
        await { text in allTexts() }
        var node: SemanticsNode? = node(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Toggles the one switch on screen that takes taps (the PIN switch; the notifications one shows only). */
    private fun ComposeHost.toggleSwitch() {
        windowNodes().single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun meShowsTheUserVersionAndEntriesAndARolePickSwitchesTheRole() {
        val host = settings()
        host.await { "Alex Doe" in host.texts() }
        assertTrue(host.texts().containsAll(listOf("Example", "Manager", "Reorder", "Notifications", "English",
            "Share feedback", "Contact support", "Log out", "3.17.7 (4270)")))
        // Each entry opens the settings graph's destination of that name.
        for ((entry, route) in listOf("Manager" to "UserRoles", "Language" to "LanguageView",
                "Contact support" to "HelpView", "Reorder" to "reorderTabs")) {
            val me = if (entry == "Manager") host else settings()
            me.tap(entry)
            assertEquals(route, nav!!.currentDestination!!.route)
        }

        val roles = settings("UserRoles")
        roles.tap("Analyst")
        roles.await { user.currentRole.id == "r2" }
    }

    @Test
    fun pinSwitchTurnsThePinOffAndOn() {
        session.localCredentials = session.localCredentials.copy(status = FeatureState.Optional, pinSHA256 = "abc")
        val host = settings()
        host.await { "Biometric login" in host.texts() }
        host.toggleSwitch()
        host.await { !session.localCredentials.hasPin() }
        assertEquals(FeatureState.Optional, session.localCredentials.status)
        host.toggleSwitch()
        host.await { session.localCredentials.isLoginRequired }
    }

    @Test
    fun helpEntriesOpenTheirLinksInTheBrowser() {
        val host = settings("HelpView")
        host.tap("General help")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://mobilesupport.vendor.example", intent.dataString)
        host.tap("Report an issue")
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://mobilesupport.vendor.example/s/contactsupport"))
    }

    @Test
    fun debugSettingsShowTheConfigAndStoreTheSwitches() {
        debugSettings.setNativeDebugSetting(UiFramework.React)
        val host = ComposeHost { AppTheme { DebugSettingsScreen(debugSettings, flags, mobileConfig, session) } }
        host.await { "Switch to React [React]" in host.texts() }
        host.tap("Reset")
        assertEquals(UiFramework.Unset, runBlocking { debugSettings.getNotificationStatusFlow().first() })
        assertTrue(host.texts().contains("Allow Text Selection"))
    }

    @Test
    fun languagePickChangesItOnTheServer() {
        val host = settings("LanguageView")
        host.tap("Deutsch")
        host.await { backend.userLanguageId == "2" && locale.translate("home.title") == "Startseite" }
    }




    @Test
    fun reorderedTabsAreSavedForTheRoleAndCancelLeavesTheOrder() {
        val host = settings("reorderTabs")
        host.await { "Details" in host.texts() }
        val overview = host.node("Overview").boundsInWindow
        val details = host.node("Details").boundsInWindow
        drag(host, overview.center.x, overview.center.y, details.center.y + 4)
        host.tap("Save")
        val app1 = groups.selectedApplication!!
        host.await { groups.getApplicationTabs(app1, user.currentRole).first().id == "t2" }
        assertEquals("MORE", groups.getApplicationTabs(app1, user.currentRole).last().id)
        val restarted = DefaultApplicationGroupCollection(apollo).apply { runBlocking { checkEnabled() } }
        assertEquals(groups.applicationTabOrder, restarted.applicationTabOrder)

        val again = settings("reorderTabs")
        again.await { "Details" in again.texts() }
        drag(again, overview.center.x, overview.center.y, details.center.y + 4)
        again.tap("Cancel")
        assertEquals("t2", groups.getApplicationTabs(app1, user.currentRole).first().id)
    }

    private fun drag(host: ComposeHost, x: Float, fromY: Float, toY: Float) {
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
        host.tap("Share feedback")
        // The form shows over the settings, which stay busy behind it.
        host.await { host.windowNodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null } }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        host.tap("Log out")
        host.tap("Yes")
        host.await { session.status is LoginState.LogoutInProgress }
        assertTrue(backend.userActivities.any { it.toString().contains("Log out") })
    }
}

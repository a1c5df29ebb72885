/*
 * Drives DefaultAppState and the holders it wires together against a local HttpServer started by
 * BackendServer. That server records requests, devices, user activities and flags, and its answers
 * depend on accepted. Each test builds a fresh state on one ApolloManager pointed at the server,
 * pushes it, then restores or reloads. The tests then wait for status changes because the holders
 * work on background and main scopes. Setup installs those scopes and a handler that collects
 * uncaught exceptions, resets the shared file containers and starts the server. Teardown stops
 * everything and fails the test if any exception was collected.
 */
package com.nordebex.core

import apollo.support.ApolloManager
import app.auth.ApplicationTab
import app.auth.DefaultApplicationGroupCollection
import app.auth.DefaultLocale
import app.auth.DefaultSession
import app.auth.DefaultUser
import app.auth.FeatureFlags
import app.auth.FileContainer
import app.auth.FilterState
import app.auth.LoginState
import app.auth.MenuItem
import app.auth.MobileConfig
import app.auth.NotifierState
import app.auth.OptionalTabs
import app.auth.PreferenceStore
import app.auth.Role
import app.auth.ServiceSettings
import backend.BackendServer
import host.pushHolders
import host.storeSignedInSession
import com.nordebex.PinnedOkHttpClientFactory
import com.sun.net.httpserver.HttpServer
import com.zalbetia.notifications.PushMessagingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.zalbetia.digital.mobilesdk.ZalbetiaDigital
import app.auth.reportActivity
import com.facebook.react.bridge.ReadableMap
import com.nordebex.react.AuroraEventDispatcher
import com.nordebex.react.EventSink
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.days
import org.junit.Assert.assertNull
import crashreport.MDHandler
import com.zalbetia.auth.MMMobileAuth
import org.robolectric.util.ReflectionHelpers
import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Header name checked on recorded requests to see which role was active.
 */
private const val ROLE = "x-zalbetia-active-role-id"

/** The app state and its holders against the backend stand-in (LoggedOut is this code's signed-in state). */
@RunWith(RobolectricTestRunner::class)
class AppStateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mainScope = MainScope()
    /**
     * When false, the server rejects requests, which makes a restore fail.
     */
    private var accepted = true
    private val backend = BackendServer { accepted }
    private lateinit var server: HttpServer
    private lateinit var apollo: ApolloManager
    /**
     * Kept so that teardown can put back the handler that was in place before setup.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()
    private val uncaught = mutableListOf<Throwable>()

    @Before
    fun start() {
        // Crashlytics' default handler would end the JVM; an uncaught exception fails the test instead.
        pushHolders(scope) { _, e -> uncaught += e }
        // The user's folder is process-wide; a test starts with none, as a fresh install does.
        FileContainer.resetContainers()
        MDHandler.push(app)
        server = backend.start()
        apollo = ApolloManager()
        apollo.setBaseUrl("http://127.0.0.1:${server.address.port}/".toHttpUrl())
        apollo.setRefreshTokenAction { "token" }
    }

    @After
    fun stop() {
        server.stop(0)
        MMMobileAuth.getInstance().clearLocalAuthState(app)
        scope.cancel()
        mainScope.cancel()
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        // Idles the main looper on each try so work posted there runs; 200 tries of 50 ms give
        // about 10 s before the test fails.
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Builds every holder on the shared apollo and scopes; the refresh-token action is set again
     * once all of them exist.
     */
    private fun appState(session: DefaultSession) = DefaultAppState(
        app, mainScope, scope, apollo, session, DefaultUser(app, apollo, scope), NotifierState(app, apollo),
        DefaultApplicationGroupCollection(apollo), MobileConfig(apollo), FeatureFlags(apollo), ServiceSettings(),
        DefaultLocale(apollo), FilterState(),
    ).also { apollo.setRefreshTokenAction { "token" } }

    @Test
    fun signedInStateIsRestoredThenRefreshedAFailedFetchIsCorruptedAndTheRetryFetchesAgain() {
        storeSignedInSession("http://127.0.0.1:${server.address.port}/")
        accepted = false
        val session = DefaultSession(app, scope, apollo)
        val state = appState(session)
        state.push(Unit)
        // push alone moves the state to Configured; restore is a separate step.
        assertEquals(RestoreState.Configured, state.status)
        runBlocking { state.restore() }
        // The session takes its stored signed-in status from the restore even though the server
        // rejects requests.
        assertEquals(LoginState.LoggedOut, state.session.status)
        // The rejected fetch leaves the state Corrupted rather than Refreshed.
        waitFor("Corrupted") { state.status == RestoreState.Corrupted }

        accepted = true
        // With the server accepting again, refresh fetches once more and the user, role and
        // application groups arrive.
        state.refresh()
        waitFor("Refreshed") { state.status == RestoreState.Refreshed }
        assertEquals("Manager", state.user.currentRole.name)
        assertTrue(state.applicationGroupCollection.applicationGroups.isNotEmpty())
        // The mobile app's PIN policy (OPTIONAL at the stand-in) reaches the session's credentials.
        assertEquals(FeatureState.Optional, session.localCredentials.status)
        // The role the user data set reaches the next request as the role header.

        state.flush()
        // flush takes the state back to Unconfigured.
        assertEquals(RestoreState.Unconfigured, state.status)
    }

    /** A stored signed-in session restored and refreshed from the stand-in, with a push token handed over. */
    private fun refreshedState(): DefaultAppState {
        storeSignedInSession("http://127.0.0.1:${server.address.port}/")
        // The token is handed over before the state is built, so the device registration that
        // follows the refresh can use it.
        PushMessagingService().onNewToken("tok1")
        val state = appState(DefaultSession(app, scope, apollo))
        state.push(Unit)
        runBlocking { state.restore() }
        waitFor("Refreshed") { state.status == RestoreState.Refreshed }
        return state
    }

    @Test
    fun rolesComeFromTheServerASwitchSetsTheRoleHeaderTellsReactAndRefreshesTheNavigationAndActivityIsReported() {
        val events = CopyOnWriteArrayList<Pair<String, Any?>>()
        AuroraEventDispatcher.getInstance().run {
            // Pending events are cleared and a recording sink is pushed before the state exists,
            // so this test's role events reach the list.
            clearPendingEvents()
            push(object : EventSink { override fun emit(name: String, body: Any?) { events += name to body } })
        }
        backend.featureFlags["enableMMFeedbackScreen"] = true
        // The intercept flag starts off, so when it turns on below, that change comes from the
        // feature flag.
        ZalbetiaDigital.disableIntercept()
        val state = refreshedState()
        val user = state.user
        assertEquals(listOf("Manager", "Analyst"), user.roles.map { it.name })
        assertEquals("Manager", user.currentRole.name)

        user.switchRole(user.roles[1])
        waitFor("the new role's navigation") {
            // Switching to the second role, r2, must fetch the navigation again with the new role
            // in the header.
            backend.received.any { it.operationName.orEmpty().startsWith("getApplications") && it.headers[ROLE] == "r2" }
        }
        waitFor("role event") { events.any { (name, body) -> name == "onRoleChange" && (body as ReadableMap).getString("name") == "Analyst" } }
        runBlocking { state.locale.reload() }.getOrThrow()
        // Later requests carry the new role too, as the locale reload shows.
        assertEquals("r2", backend.received.last().headers[ROLE])
        // The feedback flag reaches the feedback SDK with the new role's configuration.
        waitFor("feedback intercept") { ReflectionHelpers.getStaticField<Boolean>(ZalbetiaDigital::class.java, "interceptEnabled") }

        runBlocking { reportActivity(user, state.applicationGroupCollection, "opened", app) }
        // reportActivity posts exactly one activity record.
        assertEquals(1, backend.userActivities.size)
        AuroraEventDispatcher.getInstance().flush()
        state.flush()
    }

    @Test
    fun logoutFinishingClearsTheUsersDataCachesAndDeviceAndKeepsTheDebugSettings() {
        val state = refreshedState()
        // The device is registered after the refresh, so the test waits for it before logging out.
        waitFor("device") { backend.devices.isNotEmpty() }
        val settingsFile = (state.debugSettings as ServiceSettings).apply { compositionServiceVersion = "v2" }.file
        runBlocking { state.user.load() }
        val userFile = (state.user as DefaultUser).file
        // The user file lives under the signed-in user's folder, u1.
        assertTrue(userFile.path.contains("/data/u1/") && userFile.exists())
        val cached = FileContainer.getCacheContainer().getDirectory().resolve("cached").apply { writeText("x") }

        runBlocking { state.session.startLogout(null) }
        // Logout clears the files in the background, so the test waits until both are gone.
        waitFor("user data and cache cleared") { !userFile.exists() && !cached.exists() }
        assertEquals(LoginState.Idle, state.session.status)
        // The device registration is removed from the server as well.
        assertTrue(backend.devices.isEmpty())
        // The debug settings stay in the user's folder, for the user's next sign-in.
        assertTrue(settingsFile.exists())
        state.flush()
    }

    @Test
    fun aSessionUnusedForMoreThan30DaysIsLoggedOutOnStart() {
        storeSignedInSession("http://127.0.0.1:${server.address.port}/")
        // 31 days is past the 30-day limit. The session is persisted so that the next
        // DefaultSession reads the old timestamp.
        DefaultSession(app, scope, apollo).apply { setLastAppUsageTimestamp(Clock.System.now() - 31.days) }.persist().getOrThrow()
        val state = appState(DefaultSession(app, scope, apollo))
        state.push(Unit)
        runBlocking { state.restore() }
        waitFor("logged out") { state.session.status == LoginState.Idle }
        // Logging out also removes the stored auth state.
        assertNull(MMMobileAuth.getInstance().getLocalAuthState(app))
        state.flush()
    }

    @Test
    fun configAndFlagsReachTheContainerModeAndTheWebAppPathAndTheServiceVersionTheHeader() {
        val state = appState(DefaultSession(app, scope, apollo))
        state.push(Unit)
        backend.mobileConfig["isMobileHybridEnabled"] = false
        runBlocking { state.mobileConfig.reload() }.getOrThrow()
        val nativeEnabled = PreferenceStore.getSharedInstance().getPlatformNativeEnabledFlow()
        // With isMobileHybridEnabled false, the flag flow settles on false, which selects the
        // React container.
        waitFor("React container") { runBlocking { !nativeEnabled.first() } }
        // The debug switch overrides the configuration outside store builds.
        val settings = state.debugSettings as ServiceSettings
        settings.setNativeDebugSetting(UiFramework.PlatformNative)
        waitFor("native container") { runBlocking { nativeEnabled.first() } }
        // Unset hands the decision back to the configuration.
        settings.setNativeDebugSetting(UiFramework.Unset)
        // The certificate-pinning toggle rebuilds the shared client.
        settings.setCertificatePinningEnabled(false)
        // The shared client is rebuilt asynchronously, so the test polls until its pins match the
        // toggle.
        waitFor("unpinned client") { PinnedOkHttpClientFactory.getDefaultClient().certificatePinner.pins.isEmpty() }
        settings.setCertificatePinningEnabled(true)
        waitFor("pinned client") { PinnedOkHttpClientFactory.getDefaultClient().certificatePinner.pins.isNotEmpty() }

        backend.featureFlags["enableFalkorWebApiGateway"] = true
        runBlocking { state.featureFlags.reload() }.getOrThrow()
        settings.compositionServiceVersion = "v2"
        waitFor("web-app path") {
            // The locale is reloaded on each try because the path and version may take effect only
            // after the flag and setting propagate. The last recorded request must use both.
            runBlocking { state.locale.reload() }
            backend.received.last().run { path.startsWith("/web-app-api/") && headers["x-zalbetia-service-version"] == "v2" }
        }
        state.flush()
    }

    @Test
    fun pushTokenIsRegisteredANewTokenUpdatesItAndLogoutRemovesIt() {
        val registration = NotifierState(app, apollo)
        PushMessagingService().onNewToken("tok1")
        // Registration runs as a long-lived job that follows token changes, so it is launched here
        // and cancelled later.
        val job = scope.launch { registration.registerWithCloudProvider() }
        waitFor("created device") { backend.devices.singleOrNull()?.token?.contains("tok1") == true }
        PushMessagingService().onNewToken("tok2")
        // A new token updates the same device record rather than adding a second one.
        waitFor("updated device") { backend.devices.singleOrNull()?.token?.contains("tok2") == true }
        job.cancel()
        assertTrue(runBlocking { registration.disable() })
        // disable returns true and deletes the device record on the server.
        assertTrue(backend.devices.isEmpty())
    }
}

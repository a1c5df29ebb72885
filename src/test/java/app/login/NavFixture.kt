package app.login

import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import java.time.Duration
import kotlinx.coroutines.awaitCancellation
import org.robolectric.Robolectric
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import apollo.support.ApolloManager
import androidx.compose.ui.platform.LocalContext
import app.auth.AppStateProvider
import app.auth.FeatureFlags
import app.auth.FilterState
import app.auth.MobileConfig
import app.auth.StateDelegate
import app.login2.LocalizedContent
import app.login2.ProvideActivity
import app.login2.ReactViewPoolProvider
import app.auth.ExpressServer
import app.auth.ExpressServerConfig
import app.theme.AppTheme
import com.nordebex.core.DefaultAppState
import org.robolectric.util.ReflectionHelpers
import app.auth.DefaultApplicationGroupCollection
import app.auth.DefaultLocale
import app.auth.DefaultSession
import app.auth.DefaultUser
import app.auth.NotifierState
import app.auth.OptionalTabs
import app.auth.ServiceSettings
import backend.BackendServer
import host.pushHolders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The signed-in holders as DefaultAppState builds them (one ApolloManager), against the backend
 * stand-in, with the user and the applications of the user's role fetched.
 */
class NavFixture(configure: BackendServer.() -> Unit = {}) {
    val app = RuntimeEnvironment.getApplication()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val backend = BackendServer { true }
    private val server = run {
        pushHolders(scope)
        backend.start()
    }
    val apollo = ApolloManager().apply {
        setBaseUrl("http://127.0.0.1:${server.address.port}/".toHttpUrl())
        setRefreshTokenAction { "token" }
    }
    val session = DefaultSession(app, scope, apollo)
    val user = DefaultUser(app, apollo, scope)
    val notifier = NotifierState(app, apollo)
    val groups = DefaultApplicationGroupCollection(apollo)
    val debugSettings = ServiceSettings()
    val locale = DefaultLocale(apollo)
    val mobileConfig = MobileConfig(apollo)
    val featureFlags = FeatureFlags(apollo)

    init {
        backend.configure()
        runBlocking {
            user.reload().getOrThrow()
            groups.fetchApplications(user.currentRole, OptionalTabs(notifications = true, scorecards = true)).getOrThrow()
        }
    }

    /** The signed-in navigation of these holders. */
    fun openNavigation(activityClass: Class<out ComponentActivity> = ComponentActivity::class.java) = openNavigation(
        DefaultAppState(app, scope, scope, apollo, session, user, notifier, groups, mobileConfig, featureFlags, debugSettings, locale, FilterState()),
        session, user, locale, mobileConfig, featureFlags, notifier, debugSettings, groups, activityClass)

    /** The server the session discovered at sign-in, and a token for its pages. */
    fun discovered(base: String = "https://acme.example/") {
        session.expressServer = ExpressServer("${base}acme").also {
            ReflectionHelpers.getField<StateDelegate<ExpressServerConfig?>>(it, "discoveryStateHolder").value =
                ExpressServerConfig("acme", base.toHttpUrl(), false)
        }
        session.recentAccessToken = "token"
    }

    fun stop() {
        sharedState.value = null
        server.stop(0)
        scope.cancel()
        AppStateProvider.flush()
    }
}

private val sharedState get() = ReflectionHelpers.getStaticField<StateDelegate<DefaultAppState?>>(AppStateProvider::class.java, "sharedState")

/**
 * The signed-in navigation as AuthorizedView hosts it for the selected application, with [state] (of
 * these holders) as the app state that its drawer reads.
 */
fun openNavigation(
    state: DefaultAppState, session: DefaultSession, user: DefaultUser, locale: DefaultLocale, mobileConfig: MobileConfig,
    featureFlags: FeatureFlags, notifier: NotifierState, debugSettings: ServiceSettings, groups: DefaultApplicationGroupCollection,
    activityClass: Class<out ComponentActivity> = ComponentActivity::class.java,
): WindowsHost {
    sharedState.value = state
    return WindowsHost(activityClass) {
        ProvideActivity(LocalContext.current as ComponentActivity) {
            AppTheme {
                ReactViewPoolProvider {
                    LocalizedContent(locale) {
                        groups.observeSelectedApplication().asState().value?.let {
                            ApplicationNavigation(session, user, locale, mobileConfig, featureFlags, notifier, debugSettings, it, groups)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Composes [content] in an activity and reads every window the app shows (popups are windows of
 * their own). Infinite animations (the popup's position polling) wait forever instead of spinning
 * Robolectric's looper.
 */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
class WindowsHost(activityClass: Class<out ComponentActivity> = ComponentActivity::class.java, content: @Composable () -> Unit) {
    val activity: ComponentActivity = Robolectric.buildActivity(activityClass).also { reviveMainUiDispatcher() }.setup().get()
    private val view = ComposeView(activity)
    private val recomposer = view.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }, activity.lifecycle)

    init {
        view.setParentCompositionContext(recomposer)
        activity.setContentView(view)
        view.setContent(content)
    }

    /** The semantics nodes of every window. */
    fun nodes(): List<SemanticsNode> = rootNodes().flatMap { it.walk() }

    fun texts(): List<String> = nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The node tagged [tag] in any window. */
    fun tagged(tag: String): SemanticsNode = nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** The views of [type] in every window (a web page's WebView, a React screen's root view). */
    fun <T : View> views(type: Class<T>): List<T> = windows().flatMap { it.tree() }.filterIsInstance(type)

    /** Whether the tab bar (once shown) marks the tab [id], which is the navigation's current route. */
    fun selected(id: String) = nodes()
        .any { it.config.getOrNull(SemanticsProperties.TestTag) == "tab:$id" && it.config.getOrElse(SemanticsProperties.Selected) { false } }

    /** Taps the innermost clickable node that holds [text]. */
    fun click(text: String) {
        fun SemanticsNode.holds() = walk().any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        fun SemanticsNode.clickable() = config.getOrNull(SemanticsActions.OnClick) != null
        nodes().last { it.clickable() && it.holds() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Runs a frame; content that appears inside a composed screen is measured (and so composed) at once. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        roots().forEach { it.measureAndLayoutForTest() }
    }

    /** Runs frames until [done] holds; fails after about twenty seconds. */
    fun waitUntil(done: () -> Boolean) {
        repeat(1000) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out; on screen: ${texts()} (windows: ${rootNodes().size}, attached: ${view.isAttachedToWindow})")
    }

    fun close() = recomposer.cancel()
}

private fun SemanticsNode.walk(): List<SemanticsNode> = listOf(this) + children.flatMap { it.walk() }

private fun rootNodes(): List<SemanticsNode> = roots().map { it.semanticsOwner.unmergedRootSemanticsNode }

@Suppress("UNCHECKED_CAST")
private fun windows(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal")
    return global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<View>
}

private fun roots(): List<RootForTest> = windows().flatMap { it.composeRoots() }

private fun View.tree(): List<View> = listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } }).orEmpty()

private fun View.composeRoots(): List<RootForTest> = when {
    this is RootForTest -> listOf(this)
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).composeRoots() }
    else -> emptyList()
}

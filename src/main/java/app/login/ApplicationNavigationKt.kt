/*
 * Builds the Compose navigation for a signed-in application. ApplicationNavigation creates the
 * NavHostController, starts the selected-application observer and deep-link handling, and hosts a
 * NavHost inside AppStateScaffold. The host's graph comes from rememberApplicationNavGraph. It
 * nests one graph per application, routed by application id, with one destination per tab, and
 * adds the settings, modal and forward-by-email routes. TabContentView picks each tab's content
 * from its localType, and composableTab registers that content under the tab id with a deep link
 * built by createTabUri. getArgumentsString renders a graph as text, recursing through
 * ArgumentFormatter.
 */
package app.login

import android.net.Uri
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.Text
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navDeepLink
import androidx.navigation.navigation
import app.auth.AppSession
import app.auth.BooleanStateProvider
import app.auth.CipherKeyProvider
import app.auth.UserFlows
import app.auth.FeatureFlags
import app.auth.ApplicationTab
import app.auth.AppConfig
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.MenuItem
import app.auth.GroupApplication
import app.auth.WebViewStateProvider
import app.coroutines.awaitReady
import app.logging.ScreenName
import app.login2.DeepLinkHandler
import app.login2.LocalTabViewOptions
import app.login2.ProvideApplicationContext
import app.util.screenBreadcrumb
import com.nordebex.core.ReleaseChannel
import com.nordebex.core.ReportType
import kotlinx.coroutines.CoroutineScope

/**
 * The nav controller, drawer state and coroutine scope created here are remembered, so they
 * persist across recompositions while this call stays in the composition.
 */
@Composable
fun ApplicationNavigation(
    session: ObservableSession,
    user: AppSession,
    locale: CipherKeyProvider,
    mobileConfig: WebViewStateProvider,
    featureFlags: FeatureFlags,
    notifierRegistration: BooleanStateProvider,
    debugSettings: UserFlows,
    application: GroupApplication,
    applicationGroupCollection: SessionStateSource
) {
    // LocalContext yields a Context here, which is handed to NavigationCollector for activity
    // reporting.
    val activity = LocalContext.current
    val navController = rememberNavController()
    // Starts false and becomes true once awaitReady returns, so DeepLinkHandler receives a flag
    // that changes exactly once.
    val navigationReady by produceState(false) {
        awaitReady()
        value = true
    }

    DeepLinkHandler(navController, applicationGroupCollection, session, navigationReady)

    // Keyed on Unit, this collection starts once when the composable enters and is cancelled when
    // it leaves; each selected-application emission reports activity through NavigationCollector.
    LaunchedEffect(Unit) {
        applicationGroupCollection.observeSelectedApplication().collect(
            NavigationCollector(user, applicationGroupCollection, activity)
        )
    }

    // DrawerOpenPredicate answers false for a pending change to Open and true for a change to
    // Closed.
    val drawerState = rememberDrawerState(DrawerValue.Closed, DrawerOpenPredicate)
    val scope = rememberCoroutineScope()
    val navigator = remember(applicationGroupCollection, navController, scope) {
        ApplicationNavigator(applicationGroupCollection, navController, scope)
    }

    // Draw our navigation content
    AppStateScaffold(navController, applicationGroupCollection, application, user, drawerState, session, debugSettings) {
        // The tab id is passed to the graph builder on each recomposition, but it only takes
        // effect when the builder is recreated, because rememberApplicationNavGraph is keyed on
        // the application list alone.
        val currentTab by applicationGroupCollection.observeSelectedApplicationTab().asState()
        val navGraph = rememberApplicationNavGraph(
            application.id,
            currentTab?.id,
            navController,
            session,
            user,
            locale,
            mobileConfig,
            featureFlags,
            notifierRegistration,
            debugSettings,
            applicationGroupCollection,
            drawerState,
            scope
        )
        ProvideApplicationContext(user, locale, application) {
            // The start route applicationGroups is the outer nested graph declared by navGraph,
            // and that graph's own start is the initial application's id.
            NavHost(navController, "applicationGroups", builder = navGraph)
        }
    }
}

/**
 * Registers one destination for a tab and chooses its screen by localType; a localType that
 * matches none of the branches registers nothing. Every branch goes through composableTab, so the
 * route is the tab id and the deep link is that tab's URI.
 */
fun NavGraphBuilder.TabContentView(
    navController: NavController,
    tab: ApplicationTab,
    session: ObservableSession,
    user: AppSession,
    locale: CipherKeyProvider,
    application: GroupApplication,
    applicationGroupCollection: SessionStateSource,
    notifierRegistration: BooleanStateProvider,
    mobileConfig: WebViewStateProvider,
    debugSettings: UserFlows,
    drawerState: DrawerState,
    coroutineScope: CoroutineScope
) {
    when (tab.localType) {
        // MoreMenuItem is matched by equality, while NotificationsMenuItem below is matched by
        // type with is.
        MenuItem.MoreMenuItem -> composableTab(application, tab) {
            screenBreadcrumb(ScreenName.ME_TAB)
            // The cast throws if navController is not a NavHostController; the one created by
            // rememberNavController in ApplicationNavigation is one.
            HomeScreen(
                navController as NavHostController,
                applicationGroupCollection,
                application,
                user,
                locale,
                notifierRegistration,
                drawerState,
                session,
                debugSettings
            )
        }
        MenuItem.ScorecardsMenuItem -> composableTab(application, tab) {
            screenBreadcrumb(ScreenName.SCORECARDS_RN_EMBEDDED_TAB)
            renderSession(session, user)
        }
        is MenuItem.NotificationsMenuItem -> composableTab(application, tab) {
            screenBreadcrumb(ScreenName.NOTIFICATIONS_TAB)
            // Notifications get null tab view options, unlike the generic branch below, which
            // reads LocalTabViewOptions.
            MAXWebView(
                application,
                tab,
                session,
                user,
                applicationGroupCollection,
                mobileConfig,
                debugSettings,
                navController,
                coroutineScope,
                null
            )
            // When this tab leaves the composition, the message polling is restarted through
            // ModelDisposer.
            DisposableEffect(Unit, DisposableEffectFactory(user))
        }
        // Tabs without a local type are shown as web content, using the freshest copy of the
        // application and tab found in the groups state.
        null -> composableTab(application, tab) {
            // Kept as a State object rather than delegated, so DefaultAppTabFinder reads its value
            // inside derivedStateOf and the result is recomputed whenever the groups change.
            val applicationGroups = applicationGroupCollection.observeApplicationGroups().asState()
            // Resolve the tab against the current application groups, falling back to the given pair
            val appAndTab by remember { derivedStateOf(DefaultAppTabFinder(application, tab, applicationGroups)) }
            val (resolvedApplication, resolvedTab) = appAndTab
            // Keyed on the resolved pair, so the mismatch check runs again each time resolution
            // yields different objects.
            LaunchedEffect(resolvedApplication, resolvedTab) {
                MismatchLogger(resolvedApplication, application, resolvedTab, tab).run()
            }
            // A tab without a route is not handed to the web view; a plain text placeholder is
            // shown instead.
            if (resolvedTab.hasRoute) {
                // The breadcrumb follows the report type: Dashboard maps to the dashboards name,
                // SystemReport to the responses name, and any other type to the generic web view
                // name.
                val screenName = when (resolvedTab.type) {
                    ReportType.Dashboard -> ScreenName.MAX_WEBVIEW_DASHBOARDS_TAB
                    ReportType.SystemReport -> ScreenName.MAX_WEBVIEW_RESPONSES_TAB
                    else -> ScreenName.MAX_WEBVIEW_TAB
                }
                screenBreadcrumb(screenName)
                MAXWebView(
                    resolvedApplication,
                    resolvedTab,
                    session,
                    user,
                    applicationGroupCollection,
                    mobileConfig,
                    debugSettings,
                    navController,
                    coroutineScope,
                    LocalTabViewOptions.current
                )
            } else {
                Text("Unknown Tab Type")
            }
        }
    }
}

/**
 * Builds the tab's deep link URI from the environment's custom scheme, the application id as
 * authority and the tab id as path. For application id sales and tab id t1 this gives
 * <scheme>://sales/t1, and Uri.Builder adds the slash because an authority is present.
 */
internal fun createTabUri(application: GroupApplication, tabItem: ApplicationTab): Uri {
    return Uri.Builder()
        .scheme(AppConfig.shared.storage.env.customUrlScheme)
        .authority(application.id)
        .path(tabItem.id)
        .build()
}

/**
 * The deep link pattern is the literal URI with no placeholders, so it matches only this one
 * application and tab pair.
 */
fun NavGraphBuilder.composableTab(
    application: GroupApplication,
    tab: ApplicationTab,
    content: @Composable (NavBackStackEntry) -> Unit
) {
    composable(
        tab.id,
        deepLinks = listOf(navDeepLink { uriPattern = createTabUri(application, tab).toString() }),
        content = { content(it) }
    )
}

/**
 * Renders a graph's children as a comma-separated list in braces and recurses through
 * ArgumentFormatter into nested graphs. A graph holding destination a and nested graph b with
 * child c yields {a,b: {c}}, with children in the graph's own iteration order.
 */
internal fun getArgumentsString(graph: NavGraph): String {
    return "{" + graph.joinToString(",", transform = ArgumentFormatter) + "}"
}

/**
 * Returns a remembered graph builder for NavHost; the builder is replaced only when the flattened
 * list of applications changes.
 */
@Composable
fun rememberApplicationNavGraph(
    initialAppId: String,
    initialTabId: String?,
    navController: NavController,
    session: ObservableSession,
    user: AppSession,
    locale: CipherKeyProvider,
    mobileConfig: WebViewStateProvider,
    featureFlags: FeatureFlags,
    notifierRegistration: BooleanStateProvider,
    debugSettings: UserFlows,
    applicationGroupCollection: SessionStateSource,
    drawerState: DrawerState,
    coroutineScope: CoroutineScope
): NavGraphBuilder.() -> Unit {
    val applicationGroups by applicationGroupCollection.observeApplicationGroups().asState()
    // Flattens every group's applications into one list in group order; derivedStateOf recomputes
    // it when the delegated groups state changes.
    val applications by remember { derivedStateOf { applicationGroups.flatMap { it.applications } } }
    // remember compares the list with equals, so a new but equal list keeps the old builder. Every
    // other parameter, including the initial ids, is captured when the builder is created.
    return remember(applications) {
        val navGraph: NavGraphBuilder.() -> Unit = {
            navigation(startDestination = initialAppId, route = "applicationGroups") {
                // Each application becomes a nested graph routed by its id; an application with no
                // tabs is skipped by continue and gets no graph.
                for (application in applications) {
                    val tabs = application.tabs
                    // The initial tab only applies to the initial application
                    val startTab = (if (application.id == initialAppId && initialTabId != null) {
                        tabs.firstOrNull { it.id == initialTabId }
                    } else {
                        null
                    }) ?: tabs.firstOrNull() ?: continue
                    navigation(startDestination = startTab.id, route = application.id) {
                        // Registers every tab, not only the start tab, so each one can be reached
                        // or deep-linked within this application's graph.
                        for (tab in application.tabs) {
                            TabContentView(
                                navController,
                                tab,
                                session,
                                user,
                                locale,
                                application,
                                applicationGroupCollection,
                                notifierRegistration,
                                mobileConfig,
                                debugSettings,
                                drawerState,
                                coroutineScope
                            )
                        }
                    }
                }
            }
            settingsGraph(
                navController,
                session,
                user,
                locale,
                mobileConfig,
                featureFlags,
                notifierRegistration,
                debugSettings,
                applicationGroupCollection,
                drawerState
            )
            registerModalRoute(navController, session, user, applicationGroupCollection, mobileConfig, debugSettings)
            registerForwardByEmail(user)
        }
        navGraph
    }
}

/**
 * Adds the UserSettings nested graph, entered at Me. The DebugSettings route exists only outside
 * store builds, so in a store build navigating to it finds no destination.
 */
fun NavGraphBuilder.settingsGraph(
    navController: NavController,
    session: ObservableSession,
    user: AppSession,
    locale: CipherKeyProvider,
    mobileConfig: WebViewStateProvider,
    featureFlags: FeatureFlags,
    notifierRegistration: BooleanStateProvider,
    debugSettings: UserFlows,
    applicationGroupCollection: SessionStateSource,
    drawerState: DrawerState
) {
    navigation(startDestination = "Me", route = "UserSettings") {
        composable("Me") {
            screenBreadcrumb(ScreenName.ME_SCREEN)
            MeView(
                navController,
                session,
                user,
                locale,
                mobileConfig,
                featureFlags,
                applicationGroupCollection,
                notifierRegistration,
                drawerState
            )
        }
        composable("UserRoles") {
            screenBreadcrumb(ScreenName.USE_ROLES_SCREEN)
            UserRolesView.showUserRoles(session, user, applicationGroupCollection)
        }
        composable("Applications") {
            screenBreadcrumb(ScreenName.APPLICATIONS_SCREEN)
            ApplicationSwitcherView(applicationGroupCollection, user)
        }
        composable("LanguageView") {
            screenBreadcrumb(ScreenName.LANGUAGES_SCREEN)
            LanguageSelectionView(navController, session, locale)
        }
        composable("NotificationView") {
            // Shows nothing, not even the breadcrumb, while no application is selected; reading
            // the state recomposes this destination once one is selected.
            val application = applicationGroupCollection.observeSelectedApplication().asState().value
                ?: return@composable
            screenBreadcrumb(ScreenName.NOTIFICATION_SETTINGS_SCREEN)
            NotificationsScreen(
                navController,
                user,
                session,
                applicationGroupCollection,
                mobileConfig,
                debugSettings,
                notifierRegistration,
                application
            )
        }
        composable("HelpView") {
            ContactSupportScreen()
        }
        composable("SetupPin") {
            screenBreadcrumb(ScreenName.PIN_TOUCHID)
            // PopBackStackAction pops the navController back stack whenever the screen invokes it.
            PinSetupScreen(session, PopBackStackAction(navController))
        }
        // Debug settings are not reachable in store builds
        if (AppConfig.shared.storage.env.buildEnv != ReleaseChannel.Store) {
            composable("DebugSettings") {
                DebugSettingsScreen(debugSettings, featureFlags, mobileConfig, session)
            }
        }
        // Registered inside UserSettings, so the reorder route belongs to this same nested graph.
        reorderTabsRoute(navController, user, applicationGroupCollection, drawerState)
    }
}

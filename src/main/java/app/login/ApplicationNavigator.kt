/*
 * Keeps the NavController and the session's selected application tab in step in both directions
 * while the screen is resumed. Collected selections drive navigateToTab, and user-driven tab
 * destinations are saved back through selectTab; each direction returns early when route and tab
 * already match, which stops the loop. The initialGraphPending flag blocks navigation from a
 * refresh until the next destination change, which is taken as the rebuilt graph's start.
 */
package app.login

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.navOptions
import app.auth.AppStateProvider
import app.auth.GroupApplication
import app.auth.ApplicationTab
import app.auth.SessionStateSource
import app.logging.AppLogger
import app.util.ScreenLifecycle
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ApplicationNavigator(
    private val applicationGroupCollection: SessionStateSource,
    private val navController: NavController,
    private val coroutineScope: CoroutineScope,
) : NavController.OnDestinationChangedListener, ScreenLifecycle {
    /**
     * Held only so onPause can cancel them; each onResume assigns fresh jobs.
     */
    private var tabFlowJob: Job? = null
    private var graphFlowJob: Job? = null
    /**
     * Starts true and is set again whenever observeRefreshing emits true; while set, navigateToTab does
     * nothing.
     */
    private val initialGraphPending = AtomicBoolean(true)

    override fun onResume() {
        navController.addOnDestinationChangedListener(this)
        // Emits only once both flows have produced a non-null value, then on every later change of
        // either; a tab not in the application's tabs is ignored.
        tabFlowJob = combine(
            applicationGroupCollection.observeSelectedApplication().filterNotNull(),
            applicationGroupCollection.observeSelectedApplicationTab().filterNotNull()
        ) { application, tab ->
            if (application.tabs.contains(tab)) {
                navigateToTab(application, tab)
            }
        }.launchIn(coroutineScope)

        graphFlowJob = applicationGroupCollection.observeRefreshing().onEach { ready ->
            if (ready) initialGraphPending.set(true)
        }.launchIn(coroutineScope)
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?) {
        // getAndSet clears the flag in the same step, so only the first destination change after a
        // refresh is swallowed; the next one is handled normally.
        if (initialGraphPending.getAndSet(false)) {
            AppLogger.logDebug("ApplicationNavigator: graph built")
            return
        }
        
        val group = applicationGroupCollection.selectedApplication ?: return
        val selectedTab = applicationGroupCollection.selectedApplicationTab
        
        if (destination.route == selectedTab?.id) {
            AppLogger.logDebug("ApplicationNavigator: new route ${destination.route} matches currently selected tab")
            return
        }
        
        // A route not among the group's tabs, such as a detail screen, leaves the saved selection
        // unchanged.
        val newTab = group.tabs.firstOrNull { it.id == destination.route }
        if (newTab == null) {
            AppLogger.logDebug("ApplicationNavigator: changed to ${destination.route} (non-tab destination)")
            return
        }

        AppLogger.logDebug("ApplicationNavigator: changed from ${selectedTab?.id} to ${newTab.id}")
        // Saving runs asynchronously; when the saved tab comes back through observeSelectedApplicationTab,
        // navigateToTab returns early because the route already matches.
        coroutineScope.launch {
            applicationGroupCollection.selectTab(newTab)
        }
    }

    fun navigateToTab(application: GroupApplication, tab: ApplicationTab) {
        if (initialGraphPending.get()) {
            AppLogger.logDebug("ApplicationNavigator: graph is being updated")
            return
        }
        
        val currentRoute = navController.currentBackStackEntry?.destination?.route
        // With no back stack entry there is no current route to compare against, so nothing is
        // navigated.
        if (currentRoute == null) return
        if (currentRoute == tab.id) {
            AppLogger.logDebug("ApplicationNavigator: selected tab ${tab.id} matches current navigation route")
            return
        }

        val navUri = createTabUri(application, tab)
        AppLogger.logDebug("ApplicationNavigator: navigating from $currentRoute to $navUri")
        try {
            // launchSingleTop keeps a second copy of the tab from stacking on top; for example,
            // from a tab to another tab no pop happens, but from a non-tab screen the stack is
            // first cut back to applicationGroups.
            navController.navigate(navUri, navOptions {
                launchSingleTop = true
                // Coming from a non-tab destination: pop back to the application groups screen
                if (!application.tabs.any { it.id == currentRoute }) {
                    popUpTo("applicationGroups")
                }
            })
        } catch (t: Throwable) {
            // On any failure the graph's arguments are logged for diagnosis, then the whole app
            // state is reset.
            AppLogger.logInfo("ApplicationNavigator: nav graph during navigation error " + getArgumentsString(navController.graph))
            AppLogger.logError("ApplicationNavigator: failed to navigate to $tab", t)
            AppStateProvider.appState.reset()
        }
    }

    override fun onPause() {
        // Removing the listener and cancelling both jobs means no navigation or tab saving happens
        // while paused.
        navController.removeOnDestinationChangedListener(this)
        tabFlowJob?.cancel()
        tabFlowJob = null

        graphFlowJob?.cancel()
        graphFlowJob = null
    }
}

/*
 * Builds the signed-in screen around the navigation graph. It reads the current role and the
 * stored tab order as Compose state and derives the application's tabs from them. It reads the
 * current route from the back stack to mark the selected tab. The drawer gets its menu only once
 * the shared app state has a value. The content slot is padded by the scaffold's insets, so it
 * sits between the top bar and the tab bar.
 */
package app.login

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.DrawerState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalDrawer
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.auth.AppSession
import app.auth.AppStateProvider
import app.auth.GroupApplication
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.UserFlows
import com.nordebex.views.TypographyStyle
import com.zalbetia.mobile.vf.R

/**
 * The signed-in shell around the navigation graph: a drawer with the menu, a top bar with the
 * application's name and the applications and settings actions, and a tab bar with the current
 * application's tabs in the role's order, each with its badge.
 */
@Composable
fun AppStateScaffold(
    navController: NavController,
    applicationGroupCollection: SessionStateSource,
    application: GroupApplication,
    user: AppSession,
    drawerState: DrawerState,
    session: ObservableSession,
    debugSettings: UserFlows,
    content: @Composable () -> Unit,
) {
    // Kept across recompositions and handed to the menu, which also gets the drawer state.
    val scope = rememberCoroutineScope()
    // Kept as a State rather than delegated, because the menu takes the State itself and its value
    // keys the tab list below.
    val role = user.currentRoleFlow.asState()
    // The order is never passed to getApplicationTabs; it is read so that a change to it becomes a
    // key that forces a fresh read of the tabs.
    val tabOrder by applicationGroupCollection.observeApplicationTabOrder().asState()
    // Recomputed only when the application, the role or the tab order changes; otherwise the same
    // list is reused.
    val tabs = remember(application, role.value, tabOrder) { applicationGroupCollection.getApplicationTabs(application, role.value) }
    // Null until the back stack has an entry, and then no tab counts as selected.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    // Gestures follow isOpen, so a closed drawer can't be swiped open and only opens from code,
    // while an open one can be swiped shut.
    ModalDrawer(
        drawerState = drawerState,
        gesturesEnabled = drawerState.isOpen,
        drawerContent = {
            val appState = AppStateProvider.sharedFlow.asState().value
            if (appState != null) BoxWithConstraints {
                MenuBoxContent(user, appState.locale, appState.notifierRegistration, applicationGroupCollection, tabs, session, debugSettings,
                    role, navController, scope, drawerState)
            }
        },
    ) {
        // Each action button's click handler comes from calling ApplicationsAction or
        // UserSettingsAction with the nav controller; the test tags let tests find them.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { StyledText(application.label.resolveStringComposable(), typography = TypographyStyle.NavL) },
                    actions = {
                        IconButton(ApplicationsAction(navController), Modifier.testTag("button:applications")) {
                            Icon(Icons.Filled.List, stringResource(R.string.applications))
                        }
                        IconButton(UserSettingsAction(navController), Modifier.testTag("button:settings")) {
                            Icon(Icons.Filled.Settings, stringResource(R.string.settings))
                        }
                    },
                )
            },
            bottomBar = {
                BottomNavigation {
                    for (tab in tabs) {
                        // A tab is selected only when the route equals its id exactly, because
                        // each tab navigates to the route named by its id.
                        val selected = route == tab.id
                        // launchSingleTop stops a tap on the current tab from stacking a second
                        // copy of its destination. The badge always asks for counts, so the
                        // notifications tab shows its unseen number unless selected.
                        BottomNavigationItem(
                            selected = selected,
                            onClick = { navController.navigate(tab.id) { launchSingleTop = true } },
                            icon = { TabBadgedBox(rememberTabBadge(tab, selected, user, debugSettings, true)) { TabIcon(tab, selected) } },
                            label = { Text(tab.label.resolveStringComposable()) },
                            modifier = Modifier.testTag("tab:${tab.id}"),
                        )
                    }
                }
            },
        ) { padding ->
            Box(Modifier.padding(padding)) { content() }
        }
    }
}

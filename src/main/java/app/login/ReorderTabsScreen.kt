/*
 * Registers and draws the tab-reordering screen. The route builds ReorderTabsScreen, which loads
 * the selected application's tabs for the current role, sets aside the More-menu tabs, and lets
 * the user drag the rest within a state list. Save passes the dragged tabs, with the set-aside
 * ones appended, to saveTabOrder and reports the action only when saving returns true. Cancel
 * awaits cancelReorderSuspend with the drawer state. Both buttons then pop the back stack.
 */
package app.login

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DrawerState
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalContentColor
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.auth.AppSession
import app.auth.ApplicationTab
import app.auth.MenuItem
import app.auth.SessionStateSource
import app.auth.StringResource
import app.auth.reportActivity
import app.logging.ScreenName
import app.login2.dragDropList
import app.util.screenBreadcrumb
import com.nordebex.core.UserAction
import com.zalbetia.mobile.vf.R
import kotlinx.coroutines.launch

/** The settings' "reorderTabs" destination (MeView's Reorder entry); the settings graph adds it. */
fun NavGraphBuilder.reorderTabsRoute(
    navController: NavController,
    user: AppSession,
    applicationGroupCollection: SessionStateSource,
    drawerState: DrawerState,
) {
    composable("reorderTabs") {
        screenBreadcrumb(ScreenName.REORDER_TAB_SCREEN)
        ReorderTabsScreen(navController, user, applicationGroupCollection, drawerState)
    }
}

/**
 * The current application's tabs in their order for the current role, dragged into a new one.
 * Save stores the order through the application-group holder (the More tab stays last, as the
 * holder requires) and reports it; cancel leaves the stored order as it was.
 */
@Composable
fun ReorderTabsScreen(
    navController: NavController,
    user: AppSession,
    applicationGroupCollection: SessionStateSource,
    drawerState: DrawerState,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // With no selected application, the composable returns early and draws nothing, not even the
    // bar, until the flow supplies one.
    val application = applicationGroupCollection.observeSelectedApplication().asState().value ?: return
    val role = user.currentRoleFlow.asState().value
    // The tabs are remembered by application and role, so a change in either reloads them and
    // discards any unsaved drags.
    val allTabs = remember(application, role) { applicationGroupCollection.getApplicationTabs(application, role) }
    val fixedTabs = remember(allTabs) { allTabs.filter { it.localType == MenuItem.MoreMenuItem } }
    // The list starts as allTabs without the fixed tabs, in their original order. For example, [A,
    // More, B] gives tabs [A, B] and fixedTabs [More]. Because it is a snapshot state list, each
    // move recomposes the list.
    val tabs = remember(allTabs) { mutableStateListOf(*(allTabs - fixedTabs.toSet()).toTypedArray()) }

    ScaffoldScreen(
        title = StringResource(R.string.reorder_tabs),
        buttons = {
            // The bar's content colour, as its title has (a TextButton's own is the bar's primary).
            val barColors = ButtonDefaults.textButtonColors(contentColor = LocalContentColor.current)
            TextButton(
                modifier = Modifier.testTag("button:cancel"),
                colors = barColors,
                onClick = {
                    scope.launch {
                        // The back stack is popped only after this suspend call returns.
                        cancelReorderSuspend(drawerState)
                        navController.popBackStack()
                    }
                },
                content = ReorderTabsComposables.cancelButtonContent
            )
            TextButton(
                modifier = Modifier.testTag("button:save"),
                colors = barColors,
                onClick = {
                    scope.launch {
                        // The fixed tabs are appended after the dragged ones, so the More tab ends
                        // last whatever the drag. For example, tabs [B, A] with fixedTabs [More]
                        // saves [B, A, More].
                        if (applicationGroupCollection.saveTabOrder(tabs + fixedTabs, application, role)) {
                            reportActivity(user, applicationGroupCollection, UserAction.ReorderTab.label, context)
                        }
                        // The screen is popped whether or not saving succeeded; a save that
                        // returns false only skips the report.
                        navController.popBackStack()
                    }
                },
                content = ReorderTabsComposables.saveButtonContent
            )
        }
    ) {
        // onMove removes the item at from and inserts it at to, then returns to. For example,
        // moving 0 to 2 in [A, B, C] gives [B, C, A]. Keying rows by tab id keeps each row tied to
        // its tab across moves.
        dragDropList(
            items = tabs,
            onMove = { from, to ->
                tabs.add(to, tabs.removeAt(from))
                to
            },
            key = { it.id },
            itemContent = ReorderTabsComposables.itemRowContent
        )
    }
}

/** One row of the reorder list: the tab's label. */
@Composable
fun renderTabContent(tab: ApplicationTab) {
    // The test tag includes the tab id, so a test can find each row by "tab:" followed by that id.
    StyledText(
        text = tab.label.resolveStringComposable(),
        modifier = Modifier.fillMaxWidth().padding(16.dp).testTag("tab:${tab.id}")
    )
}

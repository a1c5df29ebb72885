/*
 * Shows the user's roles as a radio list and switches the session to whichever role is picked. The
 * pick lives in selectedRole. Each change restarts the LaunchedEffect, which calls switchRole and
 * reports a UserRoleSwitch action only when the pick differs from user.currentRole. While the pick
 * differs from the role held at first composition, hasSelectionChanged keeps the loading overlay
 * and back-press swallowing on.
 */
package app.login

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.auth.AppRepository
import app.auth.AppSession
import app.auth.ObservableSession
import app.auth.StringResource
import app.auth.reportActivity
import app.login2.ContentWithLoadingOverlay
import com.zalbetia.mobile.vf.R
import com.nordebex.core.UserAction
import com.nordebex.util.Availability

internal object UserRolesView {
    @Composable
    fun showUserRoles(
        session: ObservableSession,
        user: AppSession,
        applicationGroupCollection: AppRepository
    ) {
        val context = LocalContext.current
        // Radio items are disabled only while this reads Availability.Unavailable. Any other state
        // leaves them enabled.
        val networkState = session.getNetworkState().asState()
        // Captured once, on first composition; later changes to user.currentRole do not move this
        // baseline.
        val initialSelection = remember { user.currentRole }
        // Starts at the first-composition role. Only the radio list's callback writes it.
        val selectedRole = remember { mutableStateOf(initialSelection) }
        val groups = user.roles
        // derivedStateOf makes readers recompose only when the comparison flips, not on every
        // write. For example, picking B over an initial A flips it to true, and picking A back
        // flips it to false.
        val hasSelectionChanged = remember {
            derivedStateOf { selectedRole.value != initialSelection }
        }

        // Apply each newly chosen role (the first one again too) and report the switch.
        LaunchedEffect(
            key1 = selectedRole.value,
            block = {
                if (selectedRole.value != user.currentRole) {
                    // The report follows switchRole, so it is sent only if switchRole returns
                    // without throwing.
                    user.switchRole(selectedRole.value)
                    reportActivity(
                        user = user,
                        appRepository = applicationGroupCollection,
                        description = UserAction.UserRoleSwitch.label,
                        context = context
                    )
                }
            }
        )

        // Swallow back presses while a role change is pending.
        BackHandler(
            enabled = hasSelectionChanged.value,
            onBack = EmptyDismissAction
        )
        // The overlay appears only once a different role is picked.
        TitledScreen(
            title = StringResource(R.string.user_roles),
            content = { ContentWithLoadingOverlay(
                showOverlay = hasSelectionChanged.value,
                content = {
                    radioList(
                        items = groups,
                        selectedItem = selectedRole.value,
                        onItemSelected = remember(selectedRole)
                        {
                            {
                                    // Remembered per selectedRole state object, so recompositions
                                    // reuse one callback. It only writes the state; the effect
                                    // above performs the switch.
                                    role ->
                                selectedRole.value = role
                            }
                        },
                        enabled = networkState.value != Availability.Unavailable,
                        itemContent = RoleListComposables.radioItemContent
                    )
                }
                )
            }
        )
    }
}

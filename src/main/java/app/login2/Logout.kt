/*
 * Shows a yes/no logout confirmation while a LogoutState is visible. Yes runs the state's logout,
 * and No or an outside dismissal hides the dialog.
 */
package app.login2

import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

@Composable
fun LogoutDialog(state: LogoutState) {
    if (state.isVisible)
        ConfirmLogoutDialog(
            onStartLogout = state::performLogout,
            onCancelLogout = state::dismiss
        )
}

@Composable
fun ConfirmLogoutDialog(onStartLogout: () -> Unit, onCancelLogout: () -> Unit, ) {
    AlertDialog(
        onDismissRequest = onCancelLogout,
        confirmButton = { Button(onStartLogout) { Text("Yes") } },
        dismissButton = { Button(onCancelLogout) { Text("No") } },
        text = { Text("Do you want to log out?") },
    )
}

@Composable
fun rememberLogoutState(onLogOut: () -> Unit, ): LogoutState {
    // Lets the state, created once by remember, always call the newest onLogOut lambda after
    // recompositions.
    val state = rememberUpdatedState(onLogOut)
    return remember { LogoutState(state) }
}

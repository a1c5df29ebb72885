/*
 * Shows the Scorecards React screen with the user's active role id and name as bundle parameters.
 * When that cannot be shown, it shows a connection error view with a refresh button instead. The
 * choice is made once when the screen is first composed. After that only the refresh button
 * changes it, and the button is enabled only while the network is not Unavailable.
 */
package app.login

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import com.zalbetia.mobile.vf.R
import com.nordebex.react.Screen
import com.nordebex.util.Availability
import com.nordebex.views.SpacerSize
import app.login2.LocalReactViewPool
import app.auth.AppSession
import app.auth.ObservableSession

@Composable
fun renderSession(
    session: ObservableSession,
    user: AppSession
) {
    // Built once per composition of this screen; later changes to user.currentRole do not reach
    // the bundle.
    val params = remember {
        bundleOf("activeRoleId" to user.currentRole.id, "activeRoleName" to user.currentRole.name)
    }

    val reactViewPool = LocalReactViewPool.current
    val connectionState: State<Availability> = session.getNetworkState().asState()
    // Seeded once: true if the view pool already holds a Scorecards delegate or the network is not
    // Unavailable. remember has no keys, so later network changes do not recompute it.
    var shouldUnfreeze by remember {
        mutableStateOf(
            reactViewPool.hasDelegate(Screen.Scorecards) ||
                connectionState.value != Availability.Unavailable
        )
    }

    if (shouldUnfreeze) {
        ReactScreenView(Screen.Scorecards, params)
    } else {
        ErrorView(
            R.drawable.alchemy_connectionerroricon,
            R.string.internet_unavailable_title,
            R.string.internet_unavailable_description
        ) {
            TestTaggedButton(
                text = stringResource(id = R.string.refresh),
                testTag = "button:refresh",
                modifier = Modifier.width(300.dp).paddingEdges(top = SpacerSize.XXL),
                enabled = connectionState.value != Availability.Unavailable
            ) {
                // Once true, the React screen replaces the error view, and nothing here sets it
                // back to false.
                shouldUnfreeze = true
            }
        }
    }
}

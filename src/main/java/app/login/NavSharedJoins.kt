package app.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.auth.AppSession
import app.auth.FlowAsState
import app.auth.Label
import app.auth.Role
import app.auth.ObservableSession
import app.auth.SessionStateSource
import com.nordebex.views.SpacerSize

// Names the navigation screens share with the settings screens.

val ObservableSession.networkState: FlowAsState<com.nordebex.util.Availability> get() = getNetworkState()

val ObservableSession.userProfile get() = observeExpressServer()

val AppSession.firstName: FlowAsState<String> get() = firstnameFlow

val AppSession.lastName: FlowAsState<String> get() = lastnameFlow

val SessionStateSource.currentGroup get() = observeSelectedApplicationGroup()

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

val SessionStateSource.currentGroup get() = observeSelectedApplicationGroup()

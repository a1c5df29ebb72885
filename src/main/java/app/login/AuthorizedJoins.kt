package app.login

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.auth.ActionSource
import app.auth.AppSession
import app.auth.GroupApplication
import app.auth.BooleanStateProvider
import app.auth.CipherKeyProvider
import app.auth.FlowAsState
import app.auth.LocalCredentials
import app.auth.MobileConfigValues
import app.auth.Session
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.UserFlows
import app.auth.WebViewStateProvider
import app.login2.LogoutState
import com.nordebex.views.SpacerSize

// The signed-in container's names for the session's states, the screens it shows and its pieces.

/** Nothing in the session grants the voices access on its own: the server's configuration decides. */
fun Session.hasVoicesAccess() = false

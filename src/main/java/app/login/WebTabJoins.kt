package app.login

import android.net.Uri
import app.auth.ApplicationTab
import app.auth.ExpressServer
import app.auth.ExpressServerConfig
import app.auth.FileChooserChromeClient
import app.auth.FlowAsState
import app.auth.Role
import app.auth.Session
import app.auth.ObservableSession
import app.auth.UserSession
import app.auth.WebViewBridge
import com.nordebex.util.Availability
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull

// The web tab's names for members that stand under other names. The app's session is a ObservableSession
// (DefaultSession); the tab views receive it as a Session.

fun Session.getAccessTokenUpdates(): Flow<String?> = (this as ObservableSession).getAccessToken()
fun Session.getClientFlow(): Flow<ExpressServer?> = (this as ObservableSession).observeExpressServer()
fun Session.getConnectivityFlow(): FlowAsState<Availability> = (this as ObservableSession).getNetworkState()

/** The server's discovery results, once there is one. */
fun ExpressServer?.getIdentifierFlow(): Flow<ExpressServerConfig> =
    this?.discoveryResultFlow?.filterNotNull() ?: emptyFlow()

package app.login

import app.auth.ExpressServer
import app.auth.ExpressServerConfig
import app.auth.FlowAsState
import app.auth.ObservableSession
import app.auth.Session
import com.nordebex.util.Availability
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull

// The session's flows the web tab follows. The app's session is an ObservableSession
// (DefaultSession); the tab views receive it as a Session.

fun Session.getAccessTokenUpdates(): Flow<String?> = (this as ObservableSession).getAccessToken()
fun Session.getClientFlow(): Flow<ExpressServer?> = (this as ObservableSession).observeExpressServer()
fun Session.getConnectivityFlow(): FlowAsState<Availability> = (this as ObservableSession).getNetworkState()

/** The server's discovery results, once there is one. */
fun ExpressServer?.getIdentifierFlow(): Flow<ExpressServerConfig> =
    this?.discoveryResultFlow?.filterNotNull() ?: emptyFlow()

package app.auth

import com.nordebex.core.DisplayState
import com.nordebex.util.Availability

/**
 * The observable form of each state of Session.
 */
interface ObservableSession : Session {
    fun getTokens(): FlowAsState<TutorialCallouts>

    fun getAccessToken(): FlowAsState<String?>

    fun getUserProfile(): FlowAsState<ExpressServer?>

    fun getConfig(): FlowAsState<LoginState>

    fun observeLocalCredentials(): FlowAsState<LocalCredentials>

    fun getNetworkState(): FlowAsState<Availability>

    fun getCookies(): FlowAsState<DisplayState>
}

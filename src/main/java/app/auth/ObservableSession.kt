/*
 * Adds seven getters to Session, each handing one piece of its state to callers as a FlowAsState;
 * the access token and express server may be null, and the other five have non-null types.
 */
package app.auth

import com.nordebex.core.DisplayState
import com.nordebex.util.Availability

/**
 * The observable form of each state of Session.
 */
interface ObservableSession : Session {
    fun observeTutorialCallouts(): FlowAsState<TutorialCallouts>

    fun getAccessToken(): FlowAsState<String?>

    fun observeExpressServer(): FlowAsState<ExpressServer?>

    fun observeStatus(): FlowAsState<LoginState>

    fun observeLocalCredentials(): FlowAsState<LocalCredentials>

    fun getNetworkState(): FlowAsState<Availability>

    fun observeOnboardingStatus(): FlowAsState<DisplayState>
}

package app.auth

import com.nordebex.core.DisplayState
import com.nordebex.util.Availability

/**
 * Every state here is nullable, so readers must handle null.
 */
interface Session2 : Session {
    val tokens: FlowAsState<TutorialCallouts?>

    val accessToken: FlowAsState<String?>

    val userProfile: FlowAsState<ExpressServer?>

    val config: FlowAsState<LoginState?>

    val navigationState: FlowAsState<LocalCredentials?>

    val networkState: FlowAsState<Availability?>

    val cookies: FlowAsState<DisplayState?>
}

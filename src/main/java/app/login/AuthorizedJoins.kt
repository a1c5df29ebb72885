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

/** Whether onboarding has finished. */
val ObservableSession.cookies get() = observeOnboardingStatus()

/** The PIN settings, which decide whether a PIN must be set up or entered. */
val ObservableSession.navigationState get() = observeLocalCredentials()

@Composable
operator fun FlowAsState<MobileConfigValues>.invoke(): MobileConfigValues = asState().value

fun MobileConfigValues.isVoicesEnabled() = isVoices2Enabled

/** Nothing in the session grants the voices access on its own: the server's configuration decides. */
fun Session.hasVoicesAccess() = false

@Composable
fun ObservableSession.showUserSession(user: AppSession) = showOnboardingPage(this, user)

fun LocalCredentials.requiresPinSetup() = isLoginRequired

fun LocalCredentials.requiresPinLogin() = isValidationExpired

@Composable
fun pinSetupScreen(session: Session) = PinSetupScreen(session)

@Composable
fun pinLoginScreen(manager: Session) = PinPrompt(manager)

@Composable
fun ErrorMessage(@DrawableRes iconId: Int, @StringRes titleId: Int, @StringRes messageId: Int, content: @Composable ColumnScope.() -> Unit) =
    ErrorView(iconId, titleId, messageId, content)

@Composable
fun TestTaggedButton(text: String, tag: String, modifier: Modifier = Modifier, func: () -> Unit) =
    TestTaggedButton(text = text, testTag = tag, modifier = modifier, onClick = func)

suspend fun Session.logoutDefault() = startLogout()

@Composable
fun LogoutState.LogoutDialog() = app.login2.LogoutDialog(this)

@Composable
fun ApplicationNavigation(
    ourActivity: ObservableSession,
    sessionManager: AppSession,
    languageManager: CipherKeyProvider,
    relaySessionManager: WebViewStateProvider,
    locationService: ActionSource,
    notifierRegistration: BooleanStateProvider,
    diskCachePath: UserFlows,
    applicationGroupCollection: GroupApplication,
    accountState: SessionStateSource,
) = ApplicationNavigation(
    session = ourActivity,
    user = sessionManager,
    locale = languageManager,
    mobileConfig = relaySessionManager,
    featureFlags = locationService as app.auth.FeatureFlags,
    notifierRegistration = notifierRegistration,
    debugSettings = diskCachePath,
    application = applicationGroupCollection,
    applicationGroupCollection = accountState,
)

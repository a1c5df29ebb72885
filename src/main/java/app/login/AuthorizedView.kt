/*
 * Decides which screen a signed-in user sees, and retries a failed restore once the network comes
 * back. AuthorizedView turns several observed session streams into Compose state. A `when` then
 * shows the first screen whose condition holds, in this order: restore error, loading, missing
 * access, onboarding, PIN setup, PIN prompt, and finally the main scaffold with navigation. A
 * LaunchedEffect compares each new availability value with the one kept from its previous run, so
 * onRetry fires only on an Unavailable-to-Available change while the restore is Corrupted.
 * ShowErrorContent offers retry and a confirmed logout, and ShowPlaceholder is the offline top
 * bar.
 */
package app.login

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.currentStateAsState
import app.auth.ActionSource
import app.auth.AppSession
import app.auth.BooleanStateProvider
import app.auth.CipherKeyProvider
import app.auth.FeatureFlags
import app.auth.Session
import app.auth.SessionStateSource
import app.auth.ObservableSession
import app.auth.UserFlows
import app.auth.WebViewStateProvider
import app.login2.LoadingIndicator
import app.login2.LocalizedContent
import app.login2.LogoutDialog
import app.login2.ReactViewPoolProvider
import app.login2.rememberLogoutState
import com.zalbetia.mobile.vf.R
import com.nordebex.core.DisplayState
import com.nordebex.core.RestoreState
import com.nordebex.util.Availability
import com.nordebex.views.SpacerSize
import kotlinx.coroutines.launch

/**
 * Logged in views composable
 */
@Composable
fun AuthorizedView(
    user: AppSession,
    session: ObservableSession,
    notifierRegistration: BooleanStateProvider,
    debugSettings: UserFlows,
    applicationGroupCollection: SessionStateSource,
    mobileConfig: WebViewStateProvider,
    featureFlags: ActionSource,
    locale: CipherKeyProvider,
    status: RestoreState,
    onRetry: () -> Unit
) {
    // The selected application may be null, and the final branch then shows a generic error in
    // place of navigation.
    val liveRouting = applicationGroupCollection.observeSelectedApplication()
        .asState()
    val liveAvailability = session.getNetworkState().asState()
    // Holds the availability seen at the last effect run and survives recomposition. It starts at
    // the current value, so the first run never counts as a reconnect.
    val previous: MutableState<Availability?> = remember {
        mutableStateOf(liveAvailability.value)
    }
    val currentAvailability = liveAvailability.value
    // Restarts only when availability changes. Example: previous Unavailable, now Available,
    // status Corrupted calls onRetry. Available to Available never reaches this effect, and
    // Unavailable to Available with any other status does not retry.
    LaunchedEffect(currentAvailability) {
        if(
            status == RestoreState.Corrupted &&
            liveAvailability.value == Availability.Available &&
            previous.value == Availability.Unavailable
        ) {
            onRetry()
        }
        // Stored after the check so the next change is compared against this value and not an
        // older one.
        previous.value = liveAvailability.value
    }

    ReactViewPoolProvider {
        LocalizedContent(locale) {
            val state = session.observeOnboardingStatus().asState()
            val navigationState = session.observeLocalCredentials().asState()
            // Read so that the checks below run again when the app comes back: a PIN's validation
            // may have expired while it was away.
            LocalLifecycleOwner.current.lifecycle.currentStateAsState().value
            // Branches are tested top to bottom and the first true one decides the screen. The PIN
            // checks therefore only matter once restore, access and onboarding have all passed.
            when {
                status == RestoreState.Corrupted -> {
                    ShowErrorContent(session, onRetry)
                }
                status < RestoreState.Refreshed -> {
                    LoadingIndicator()
                }
                // Blocks the user only when the feature flag is off and the session also lacks
                // access. Either one alone is enough to pass. This flow is collected only when the
                // earlier branches are false.
                !mobileConfig.stateFlow().asState().value.isVoices2Enabled && !session.hasVoicesAccess() -> {
                    ErrorView(
                        R.drawable.alchemy_warningicon,
                        R.string.no_access_to_mm3_voices2, R.string.contact_admin_for_access_mm3_voices2
                    )
                }
                state.value != DisplayState.Finished -> {
                    showOnboardingPage(session, user)
                }
                // Checked before validation expiry, so a user who still needs a PIN goes to setup,
                // not to the prompt.
                navigationState.value.isLoginRequired -> {
                    PinSetupScreen(session)
                }
                navigationState.value.isValidationExpired -> {
                    PinPrompt(
                        session = session,
                    )
                }
                else -> {
                    // The top bar appears only while the network is Unavailable. The cast below
                    // requires the ActionSource passed in as featureFlags to actually be a
                    // FeatureFlags.
                    Scaffold(
                        topBar = { if (liveAvailability.value == Availability.Unavailable) ShowPlaceholder() },
                        content = {
                            liveRouting.value?.let { nav ->
                                ApplicationNavigation(
                                    session = session,
                                    user = user,
                                    locale = locale,
                                    mobileConfig = mobileConfig,
                                    featureFlags = featureFlags as FeatureFlags,
                                    notifierRegistration = notifierRegistration,
                                    debugSettings = debugSettings,
                                    application = nav,
                                    applicationGroupCollection = applicationGroupCollection
                                )
                            } ?: ErrorView(
                                iconId = R.drawable.alchemy_erroricon,
                                titleId = R.string.somethings_wrong,
                                messageId = R.string.generic_error_msg
                            )
                        }
                    )
                }
            }
        }
    }
}

/**
 * Shown for a Corrupted restore. Retry calls the caller's onRetry directly. The logout button only
 * opens the dialog, and the lambda given to rememberLogoutState launches session.startLogout in a
 * coroutine scope tied to this composable.
 */
@Composable
private fun ShowErrorContent(session: Session, onRetry: () -> Unit) {
    ErrorView(
        iconId = R.drawable.alchemy_warningicon,
        titleId = R.string.error_message,
        messageId = R.string.error_message_recover,
        content = {
            TestTaggedButton(
                text = stringResource(id = R.string.error_action_retry),
                testTag = "button:retry",
                modifier = Modifier.width(300.dp).paddingEdges(top = SpacerSize.XXL),
                onClick = onRetry
            )
            val scope = rememberCoroutineScope()
            val dialog = rememberLogoutState { scope.launch { session.startLogout() } }
            LogoutDialog(dialog)
            verticalSpacer(SpacerSize.XXL)
            TestTaggedButton(
                text = stringResource(id = R.string.log_out),
                testTag = "logOut",
                modifier = Modifier.fillMaxWidth(),
                onClick = { dialog.show() }
            )
            verticalSpacer(SpacerSize.M)
        }
    )
}

// Top bar shown while the network is unavailable
@Composable
private fun ShowPlaceholder() {
    // With no progress value the LinearProgressIndicator is indeterminate. The 2 dp elevation
    // lifts the strip above the scaffold content.
    Surface(
        color = MaterialTheme.colors.surface,
        contentColor = MaterialTheme.colors.onSurface,
        elevation = 2.dp,
        content = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
    )
}

package app.login

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.auth.ActionSource
import app.auth.AppRepository
import app.auth.AppSession
import app.auth.BooleanStateProvider
import app.auth.FeatureFlagsValues
import app.auth.FlowAsState
import app.auth.Label
import app.auth.LocalCredentials
import app.auth.LocaleSession
import app.auth.MobileConfigValues
import app.auth.PageBridge
import app.auth.Role
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.UserFlows
import app.auth.WebViewStateProvider
import app.auth.reportActivity
import app.logging.AppLogger
import app.logging.ScreenName
import app.browser.BrowserLauncher
import com.nordebex.core.FeatureState
import com.nordebex.core.UserAction
import com.nordebex.util.LinkTarget
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle

// The names the settings screens (MeView, roles, language, notifications, debug) call, joined to
// the members and pieces that hold them.

/** Reports the logout as the user's activity, then logs out (the server revokes the token). */
suspend fun ObservableSession.logOut(user: AppSession, applicationGroupCollection: AppRepository, context: Context) {
    reportActivity(user, applicationGroupCollection, UserAction.Logout.label, context)
    startLogout()
}

/**
 * Turning the PIN on makes it required, so the signed-in container asks to set one up; turning it
 * off makes it optional and clears the one set.
 */
fun ObservableSession.setPinEnabled(enabled: Boolean) {
    val bridge = this as PageBridge
    bridge.localCredentials =
        if (enabled) localCredentials.copy(status = FeatureState.Required)
        else localCredentials.clearPin().copy(status = FeatureState.Optional)
    bridge.persistSafely()
}

fun openPrivacyPolicy(context: Context) {
    AppLogger.trackScreen(ScreenName.PRIVACY_POLICY_LINK)
    BrowserLauncher.launch(context, LinkTarget.Privacy.url)
}

/** The tabs of a group's applications; the settings offer reordering when there are more than two. */
val app.auth.ApplicationGroup.tabs get() = applications.flatMap { it.tabs }

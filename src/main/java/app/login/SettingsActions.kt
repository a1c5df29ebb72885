package app.login

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import app.auth.AppRepository
import app.auth.AppSession
import app.auth.ObservableSession
import app.auth.PageBridge
import app.auth.reportActivity
import app.browser.BrowserLauncher
import app.logging.AppLogger
import app.logging.ScreenName
import com.nordebex.core.FeatureState
import com.nordebex.core.UserAction
import com.nordebex.util.LinkTarget
import kotlinx.coroutines.launch
import notification.PermissionContracts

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

/**
 * The notification settings' switch: turns notifications on (the runtime permission from Android
 * 13, the in-app setting before it), then reports the user's new status, as onboarding does.
 */
@Composable
fun AppSession.rememberNotificationsSwitch(): () -> Unit {
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(PermissionContracts.requestNotificationPermission()) {
        scope.launch { refreshNotificationStatus() }
    }
    return { launcher.launch(null) }
}

package app.login

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import app.auth.AppSession
import kotlinx.coroutines.launch
import notification.PermissionContracts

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

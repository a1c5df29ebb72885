package app.auth

import com.zalbetia.notifications.Notifications
import com.nordebex.core.UserIdentityState

// Session state exposed as observable flows.
interface AppSession : Identifiable, UserSession {

    /**
     * Every session value is exposed as a FlowAsState.
     */
    val locale: FlowAsState<String>

    val userId: FlowAsState<String>

    val settingsValue: FlowAsState<UserIdentityState>

    val region: FlowAsState<String>
    val environment: FlowAsState<String>
    val versionCode: FlowAsState<Int>
    val isNotificationsEnabled: FlowAsState<Boolean>
    val permissionStatus: FlowAsState<Notifications.PermissionStatus>
    val token: FlowAsState<String>
    val state: FlowAsState<Role>
}

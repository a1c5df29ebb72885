package app.auth

import com.zalbetia.notifications.Notifications
import com.nordebex.core.UserIdentityState

/**
 * The user's values that the app observes.
 */
interface AppSession : UserSession {

    /**
     * Every observed value is exposed as a FlowAsState.
     */
    val idFlow: FlowAsState<String>

    val firstnameFlow: FlowAsState<String>

    val lastnameFlow: FlowAsState<String>

    val companyNameFlow: FlowAsState<String>
    val currentRoleFlow: FlowAsState<Role>
    val unseenMessagesCountFlow: FlowAsState<Int>
    val notificationStatusFlow: FlowAsState<Notifications.PermissionStatus>
    val identificationStatusFlow: FlowAsState<UserIdentityState>
    val maskedIdFlow: FlowAsState<String>
    val hasWatchlistAccessFlow: FlowAsState<Boolean>
}

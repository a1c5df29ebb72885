package app.auth

import com.zalbetia.notifications.Notifications
import com.nordebex.core.UserIdentityState

/**
 * The signed-in user as read by the app: profile, roles, capabilities and notification status,
 * with the operations that refresh them. Reload fetches the profile, restore restores it.
 */
interface UserSession : Identifiable<String>,
    Reloadable,
    AsyncFlagSource,
    app.auth.EncryptedPersistable {

    val username: String

    val firstname: String

    val lastname: String

    val companyIdentifier: String

    val companyName: String

    val primaryRole: Role

    val currentRole: Role

    val roles: List<Role>

    val unseenMessagesCount: Int

    val notificationStatus: Notifications.PermissionStatus

    val identificationStatus: UserIdentityState

    val maskedId: String

    val hasWatchlistAccess: Boolean

    val hasScorecardsAccess: Boolean

    val refreshing: Boolean

    suspend fun refreshMemberCaps(): Result<Unit>

    suspend fun refreshNotificationStatus(): Result<Unit>

    /** Starts the unseen-message polling. */
    fun attach()

    /** Stops the unseen-message polling. */
    fun detach()

    /** Reports the user's activity on a tab with a description. */
    suspend fun reportActivity(tab: String, description: String)

    fun switchRole(role: Role)

    /** Clears the stored user. */
    suspend fun sync()

    /** Saves the current role. */
    suspend fun load()
}

/*
 * Redeclares each UserSession property as var, so an implementation can be read as the session and
 * written field by field, including the refreshing flag.
 */
package app.auth

import com.zalbetia.notifications.Notifications
import com.nordebex.core.UserIdentityState

/**
 * The user's values as the interactor writes them.
 */
interface SettingsView : UserSession {
    override var id: String

    override var username: String

    override var firstname: String

    override var lastname: String

    override var companyIdentifier: String

    override var companyName: String

    override var primaryRole: Role

    /**
     * A separate property from primaryRole, so the current role can differ from the primary one.
     */
    override var currentRole: Role

    override var roles: List<Role>

    override var unseenMessagesCount: Int

    override var notificationStatus: Notifications.PermissionStatus

    override var identificationStatus: UserIdentityState

    override var maskedId: String

    override var hasWatchlistAccess: Boolean

    override var hasScorecardsAccess: Boolean

    override var refreshing: Boolean
}

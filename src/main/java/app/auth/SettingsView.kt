package app.auth

import com.zalbetia.notifications.Notifications
import com.nordebex.core.UserIdentityState

/**
 * Language choices are typed as Role here; the selected and the default language each have their
 * own setter.
 */
interface SettingsView : UserSession, LoadingState {
    override val languages: List<Role>

    override val selectedLanguage: Role

    fun setStatus(value: UserIdentityState)

    fun setFeedbackUrl(value: String)

    fun setLanguages(value: List<Role>)

    fun setSelectedLanguage(value: Role)

    fun setLoginToken(value: String)

    fun setDefaultLanguage(value: Role)

    fun setBadgeCount(value: Int)

    fun setPrivacyUrl(value: String)

    fun setAppVersion(value: String)

    fun setPermissionStatus(value: Notifications.PermissionStatus)

    fun setTitle(value: String)

    fun setSubtitle(value: String)

    fun setUserName(value: String)

    fun setDarkMode(value: Boolean)

    fun setNotificationsEnabled(value: Boolean)
}

package app.auth

import com.nordebex.core.UiFramework
import com.nordebex.core.UserIdentityState
import com.zalbetia.notifications.Notifications
import org.json.JSONObject

/*
 * The types that the placeholder objects of app/login (DefaultPlatformState, StubSession,
 * StubUserProfile, NavigationDefaults) implement or name. Only those objects implement them.
 */

/** Platform settings as DefaultPlatformState answers them: the names, UI framework and notification switch. */
interface PlatformState : JsonSerializable<JSONObject>, AsyncFlagSource {
    val username: String
    val firstname: String
    val usernameFlow: FlowAsState<String>
    val firstnameFlow: FlowAsState<String>
    val uiFrameworkFlow: FlowAsState<UiFramework>
    val notificationStatusFlow: FlowAsState<Boolean>
    fun setUsername(username: String)
    fun setFirstname(firstname: String)
    fun setUiFramework(framework: UiFramework)
    fun setNotificationsEnabled(enabled: Boolean)
    fun save(): Result<Unit>
    fun snapshot(): LogoutScope
    fun clearState()
    fun reset()
}

/** A feature that is prepared, then active, with its enabled state observed. */
interface FeatureSession {
    suspend fun isActive(): Boolean
    fun observeEnabled(): FlowAsState<Boolean>
    suspend fun prepare()
}

/** The signed-in user's profile, roles and notification state, as StubUserProfile answers them. */
interface UserProfile {
    val id: String
    val user: Role
    fun observeFirstName(): FlowAsState<String>
    fun observeLastName(): FlowAsState<String>
    fun getUserName(): String
    fun observeUserName(): FlowAsState<String>
    fun getToken(): FlowAsState<String>
    fun getEnvironment(): FlowAsState<String>
    fun getVersion(): FlowAsState<Int>
    fun getCurrentUser(): Role
    fun getUsers(): List<Role>
    fun getState(): FlowAsState<Role>
    fun setCurrentUser(role: Role)
    fun getSettingsValue(): FlowAsState<UserIdentityState>
    fun getUserByDefault(): String
    fun hasCredentials(): Boolean
    fun observeNotificationsState(): FlowAsState<Boolean>
    fun observeNotifications(): FlowAsState<Notifications.PermissionStatus>
    fun refresh2()
    fun logout()
    suspend fun logoutAsync()
    suspend fun changePassword(newPassword: String, currentPassword: String)
    suspend fun updateSettings(): Result<Unit>
    suspend fun loadSettings(): Result<Unit>
    suspend fun fetchProfile()
}

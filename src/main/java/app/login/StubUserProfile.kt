/*
 * Serves one fixed user profile: each getter returns a constant, and each FlowAsState method
 * passes one of those constants to StateDelegate.create. Commands such as logout, changePassword,
 * setCurrentUser and refresh2 do nothing, so the values never change. The settings calls succeed
 * and hasCredentials is always true.
 */
package app.login

import app.auth.FlowAsState
import app.auth.Role
import app.auth.StateDelegate
import app.auth.UserProfile
import com.zalbetia.notifications.Notifications
import com.nordebex.core.UserIdentityState

internal object StubUserProfile : UserProfile, ViewSession {
    fun isNotificationsActive() = true

    fun getFirstName(): String {
        return "John"
    }

    override fun observeFirstName(): FlowAsState<String> {
        return StateDelegate.create(getFirstName()).asFlow()
    }

    fun getLastName(): String {
        return "Smith"
    }

    override fun observeLastName(): FlowAsState<String> {
        return StateDelegate.create(getLastName()).asFlow()
    }

    override suspend fun changePassword(newPassword: String, currentPassword: String) {
    }

    override fun logout() {
    }

    override suspend fun logoutAsync() {
    }

    override fun getUserName(): String {
        return "Orion"
    }

    override fun observeUserName(): FlowAsState<String> {
        return StateDelegate.create(getUserName()).asFlow()
    }

    override fun getToken(): FlowAsState<String> {
        // The token flow carries id rather than a separate token, so it emits the same value as
        // id.
        return StateDelegate.create(id).asFlow()
    }

    fun getHexAlphabet(): String {
        return "0123456789acbdef"
    }

    fun getMaxCount(): Int {
        return 100
    }

    override val id: String
        get() = "1"

    override fun getEnvironment(): FlowAsState<String> {
        // Emits the string from getHexAlphabet; getVersion likewise emits the count from
        // getMaxCount.
        return StateDelegate.create(getHexAlphabet()).asFlow()
    }

    override fun getVersion(): FlowAsState<Int> {
        return StateDelegate.create(getMaxCount()).asFlow()
    }

    override val user: Role
        get() = Role("1", "Regional Manager")

    override fun getCurrentUser(): Role {
        return user
    }

    override fun getUsers(): List<Role> {
        // Always a one-element list holding the current user.
        return listOf(user)
    }

    override fun getState(): FlowAsState<Role> {
        return StateDelegate.create(getCurrentUser()).asFlow()
    }

    fun getAccountType(): UserIdentityState {
        return UserIdentityState.Identified
    }

    override fun getSettingsValue(): FlowAsState<UserIdentityState> {
        // The settings flow always reports the identity state Identified.
        return StateDelegate.create(getAccountType()).asFlow()
    }

    override fun setCurrentUser(role: Role) {
    }

    override fun refresh2() {
    }

    override fun getUserByDefault(): String {
        return "merlin"
    }

    override suspend fun updateSettings(): Result<Unit> {
        return Result.success(Unit)
    }

    override suspend fun loadSettings(): Result<Unit> {
        return Result.success(Unit)
    }

    override fun hasCredentials(): Boolean {
        return true
    }

    override suspend fun fetchProfile() {
    }

    override fun observeNotificationsState(): FlowAsState<Boolean> {
        // Both notification flows are constant: active is true and the permission status is
        // Enabled, with no check of the device.
        return StateDelegate.create(isNotificationsActive()).asFlow()
    }

    fun getNotificationPermission(): Notifications.PermissionStatus {
        return Notifications.PermissionStatus.Enabled
    }

    override fun observeNotifications(): FlowAsState<Notifications.PermissionStatus> {
        return StateDelegate.create(getNotificationPermission()).asFlow()
    }
}

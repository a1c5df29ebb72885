package app.auth

/**
 * The user's operations, each writing its results into the user it is given.
 */
interface SyncCoordinator {

    fun attach(user: SettingsView)

    suspend fun refresh(user: SettingsView): Result<Unit>

    suspend fun sync()

    suspend fun load(user: SettingsView)

    suspend fun restore(user: SettingsView): Boolean

    suspend fun reportActivity(tab: String, description: String, user: SettingsView)

    fun detach(user: SettingsView)

    suspend fun refreshMemberCaps(user: SettingsView): Result<Unit>

    suspend fun refreshNotificationStatus(user: SettingsView): Result<Unit>

    fun switchRole(role: Role, user: SettingsView)
}

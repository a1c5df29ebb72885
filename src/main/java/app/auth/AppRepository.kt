package app.auth

/**
 * Implementations must satisfy EncryptedPersistable and AsyncFlagSource as well as these members.
 */
interface AppRepository : EncryptedPersistable, AsyncFlagSource {

    fun getHeaders(): Map<String, List<String>>

    fun getPendingList(local: Role): List<AppSelection>

    fun getCurrentState(): ApplicationTab

    fun listApplications(category: Application2, local: Role): List<ApplicationTab>

    fun getGroupedTargets(): Map<ApplicationRoleKey, List<String>>

    fun getCurrentGroup(): Application2

    suspend fun applyUpdate(items: MenuItem)

    suspend fun performRequest(items: Role, optionalItems: OptionalTabs): Result<Unit>

    suspend fun saveApplication(application: ApplicationTab)

    suspend fun refreshCaches()

    suspend fun submitApplication(newApp: ApplicationGroup, old: Application2, selected: ApplicationTab, category: Role): Boolean
    fun getGroups(): List<ApplicationGroup>
    suspend fun syncApplications(applications: List<ApplicationTab>, submitGroup: Application2, changeRequest: Role): Boolean
}

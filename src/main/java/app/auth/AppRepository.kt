package app.auth

/**
 * The application groups as read by the app: the groups, the selected group / application / tab,
 * the tab order per application and role, and the recent applications per role.
 */
interface AppRepository : EncryptedPersistable, AsyncFlagSource {
    /** Recent application ids per role id, the current one first. */
    val recentApplicationIds: Map<String, List<String>>
    val selectedApplicationGroupId: String?
    val selectedApplicationId: String?
    val selectedApplicationTabId: String?
    val rootApplicationId: String?
    val applicationGroups: List<ApplicationGroup>
    val selectedApplicationGroup: ApplicationGroup?
    val selectedApplication: GroupApplication?
    val selectedApplicationTab: ApplicationTab?
    val applicationTabOrder: Map<ApplicationRoleKey, List<String>>
    val refreshing: Boolean

    /** The recent applications of the role, without the current one. */
    fun getRecentApplications(role: Role): List<AppSelection>
    fun getApplicationTabs(application: GroupApplication, role: Role): List<ApplicationTab>
    suspend fun selectMenuItem(menuItem: MenuItem)
    suspend fun fetchApplications(role: Role, optionalTabs: OptionalTabs): Result<Unit>
    suspend fun selectTab(tab: ApplicationTab)
    suspend fun clearSelection()
    suspend fun selectApplication(applicationGroup: ApplicationGroup, application: GroupApplication, tab: ApplicationTab, role: Role): Boolean
    suspend fun saveTabOrder(list: List<ApplicationTab>, application: GroupApplication, role: Role): Boolean
}

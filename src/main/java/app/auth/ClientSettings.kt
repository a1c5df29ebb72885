/*
 * Redeclares each listed AppRepository property as an overriding var, so code holding a
 * ClientSettings can write the selected group, application and tab, the tab order and the
 * refreshing flag, not only read them.
 */
package app.auth

/**
 * The application groups as the interactor writes them.
 */
interface ClientSettings: AppRepository {
    override var recentApplicationIds: Map<String, List<String>>
    override var selectedApplicationGroupId: String?
    override var selectedApplicationId: String?
    override var selectedApplicationTabId: String?
    override var rootApplicationId: String?
    override var applicationGroups: List<ApplicationGroup>
    /**
     * Kept separate from selectedApplicationGroupId; nothing in this interface ties the object to
     * the id.
     */
    override var selectedApplicationGroup: ApplicationGroup?
    override var selectedApplication: GroupApplication?
    override var selectedApplicationTab: ApplicationTab?
    override var applicationTabOrder: Map<ApplicationRoleKey, List<String>>
    override var refreshing: Boolean
}

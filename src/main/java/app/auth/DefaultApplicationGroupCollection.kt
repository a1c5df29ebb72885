package app.auth

import apollo.support.ApolloManager
import app.bridge.jsonOf
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the available application groups together with the selected group, application and tab,
 * and exposes their changes as observable state.
 *
 * @param interactor The interactor responsible for handling the business logic.
 */
class DefaultApplicationGroupCollection(
    private val interactor: AccountRepository,
) : ClientSettings, SessionStateSource {

    /**
     * Creates the collection with the default interactor for the given [ApolloManager].
     */
    constructor(apolloManager: ApolloManager) : this(DefaultApplicationGroupCollectionInteractor(apolloManager))

    /**
     * The identifier of the selected application group.
     */
    override var selectedApplicationGroupId: String? = null

    /**
     * Applies the update for the requested [MenuItem].
     *
     * @param menuItem The requested menu item.
     */
    override suspend fun selectMenuItem(menuItem: MenuItem) {
        // Like every interactor call here, this passes the collection itself, so the interactor
        // can read and change this instance's selection.
        interactor.selectMenuItem(menuItem, this)
    }

    /**
     * The identifier of the selected application.
     */
    override var selectedApplicationId: String? = null

    /**
     * Observes the selected application.
     *
     * @return A [FlowAsState] of the selected application.
     */
    override fun observeSelectedApplication() = selectedApplicationState.asFlow()

    override val space = LogoutScope.User(true)

    /**
     * Each state starts empty, null or false and backs one delegated property below; assigning
     * that property is what the matching observe function emits. The identifier strings, recent application ids
     * and rootApplicationId are plain fields, so changing them notifies no one, and nothing here keeps an
     * identifier in step with its selected object.
     */
    private val applicationGroupsState = StateDelegate.create(emptyList<ApplicationGroup>())

    private val applicationTabOrderState = StateDelegate.create(emptyMap<ApplicationRoleKey, List<String>>())

    private val selectedApplicationGroupState = StateDelegate.create<ApplicationGroup?>(null)

    private val selectedApplicationState = StateDelegate.create<GroupApplication?>(null)

    private val selectedApplicationTabState = StateDelegate.create<ApplicationTab?>(null)

    private val refreshingState = StateDelegate.create(false)

    /**
     * Submits the selection of [applicationGroup], [application] and [tab] to the interactor.
     *
     * @param applicationGroup The selected application group.
     * @param application The selected application.
     * @param tab The selected tab.
     * @param role The role to check.
     *
     * @return The result reported by the interactor.
     */
    override suspend fun selectApplication(
        applicationGroup: ApplicationGroup,
        application: GroupApplication,
        tab: ApplicationTab,
        role: Role,
    ): Boolean {
        // The Boolean comes straight from the interactor; this class adds no check of its own.
        return interactor.selectApplication(applicationGroup, application, tab, role, this)
    }

    /**
     * Saves the provided application tabs.
     *
     * @param list The [List] of [ApplicationTab] to be saved.
     * @param application The application the tabs belong to.
     * @param role The role to be used.
     * @return Whether the operation was successful or not.
     */
    override suspend fun saveTabOrder(
        list: List<ApplicationTab>,
        application: GroupApplication,
        role: Role,
    ): Boolean {
        return interactor.saveTabOrder(list, application, role, this)
    }

    /**
     * The selected application.
     */
    override var selectedApplication: GroupApplication? by selectedApplicationState

    /**
     * Observes the application tab order.
     *
     * @return A [FlowAsState] of the application tab order.
     */
    override fun observeApplicationTabOrder() = applicationTabOrderState.asFlow()

    /**
     * The identifier of the selected application tab.
     */
    override var selectedApplicationTabId: String? = null

    /**
     * The selected application tab.
     */
    override var selectedApplicationTab: ApplicationTab? by selectedApplicationTabState

    /**
     * The applications recently selected by the user, keyed by their group.
     */
    override var recentApplicationIds: Map<String, List<String>> = emptyMap()

    /**
     * Observes whether the collection is refreshing.
     *
     * @return A [FlowAsState] of the refreshing flag.
     */
    override fun observeRefreshing() = refreshingState.asFlow()

    /**
     * The selected application group.
     */
    override var selectedApplicationGroup: ApplicationGroup? by selectedApplicationGroupState

    /**
     * The id of the root application.
     */
    override var rootApplicationId: String? = null

    /**
     * The available application groups.
     */
    override var applicationGroups: List<ApplicationGroup> by applicationGroupsState

    /**
     * Observes the selected application group.
     *
     * @return A [FlowAsState] of the selected application group.
     */
    override fun observeSelectedApplicationGroup() = selectedApplicationGroupState.asFlow()

    /**
     * Saves the given application tab.
     */
    override suspend fun selectTab(tab: ApplicationTab) {
        interactor.selectTab(tab, this)
    }

    override fun getRecentApplications(role: Role): List<AppSelection> {
        return interactor.getRecentApplications(role, this)
    }

    override fun getApplicationTabs(application: GroupApplication, role: Role): List<ApplicationTab> {
        return interactor.getApplicationTabs(application, role, this)
    }

    /**
     * The role-based application tab order.
     */
    override var applicationTabOrder: Map<ApplicationRoleKey, List<String>> by applicationTabOrderState

    /**
     * Returns the same instance given to the constructor, so callers share it with this
     * collection.
     */
    fun getInteractor(): AccountRepository {
        return interactor
    }

    override fun observeApplicationGroups() = applicationGroupsState.asFlow()

    override fun observeSelectedApplicationTab() = selectedApplicationTabState.asFlow()

    override suspend fun fetchApplications(
        role: Role,
        optionalTabs: OptionalTabs,
    ): Result<Unit> = interactor.fetchApplications(role, optionalTabs, this)

    /**
     * Only the three identifiers, the tab order and recent application ids are written; selected objects, groups,
     * the root application and refreshing are left out. Recent application ids become "recentApplications", one
     * array per role id, e.g. {"r1": ["a","b"]}, as restore reads them. Tab-order keys are
     * replaced by each key's toJson() form.
     */
    override fun toJson(): JSONObject {
        return jsonOf(
            "selectedApplicationGroupId" to selectedApplicationGroupId,
            "selectedApplicationId" to selectedApplicationId,
            "selectedApplicationTabId" to selectedApplicationTabId,
            "applicationTabOrder" to JSONObject(applicationTabOrder.mapKeys { it.key.toJson() }),
            "recentApplications" to JSONObject(recentApplicationIds.mapValues { JSONArray(it.value) }),
        )
    }

    /**
     * Delegates to the interactor's clearSelection with this collection; no state here is reset directly.
     */
    override suspend fun clearSelection() {
        interactor.clearSelection(this)
    }

    override suspend fun restore(): Boolean {
        return interactor.restore(this)
    }

    /**
     * Backed by refreshingState, so setting it is what observeRefreshing emits; it starts false.
     */
    override var refreshing: Boolean by refreshingState
}

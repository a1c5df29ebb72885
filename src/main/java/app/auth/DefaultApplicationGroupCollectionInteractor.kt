/*
 * Loads the application groups a role can open from two GraphQL queries run in parallel and turns
 * them into groups, applications and tabs. It keeps the current selection, per-role tab orders and
 * per-role recent applications on a ClientSettings object. fetchApplications fills
 * applicationGroups and rootApplicationId. restoreSelection then resolves the selected group,
 * application and tab from the saved ids, falling back step by step, and updateTabOrder moves the
 * selected application to the front of the role's recent list. Most methods that change state end
 * with persistSafely, but fetchApplications and restore do not. Two builder paths, one for each
 * query shape, produce the same model types.
 */
package app.auth

import app.applications.GetApplicationsQuery
import app.applications.GetApplicationsWithoutSchemaIdQuery
import app.graphql.operations.ActionPlanQuery
import app.graphql.scalar.ActionPlanAction
import app.logging.AppLogger
import app.coroutines.rethrowIfCancelled
import app.schema.ApplicationTypeEnum
import app.schema.PageTypeEnum
import apollo.support.ApolloManager
import com.zalbetia.mobile.vf.R
import com.nordebex.core.AppDistributionType
import com.nordebex.core.NotificationSection
import com.nordebex.core.ProgramCategory
import com.nordebex.core.ReportType
import com.nordebex.core.ReportSchema
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Holds no state of its own besides the Apollo manager; every piece of state lives on the
 * ClientSettings or collection passed into each call.
 */
class DefaultApplicationGroupCollectionInteractor(
    private val apolloManager: ApolloManager,
) : AccountRepository {

    /**
     * Only the saved ids are cleared before persisting; the resolved selectedApplicationGroup,
     * selectedApplication and selectedApplicationTab are not recomputed here.
     */
    override suspend fun clearSelection(clientSettings: ClientSettings) {
        clientSettings.selectedApplicationGroupId = null
        clientSettings.selectedApplicationId = null
        clientSettings.selectedApplicationTabId = null
        clientSettings.persistSafely()
    }

    /**
     * Succeeds once groups, root id, selection and the recent list have been replaced. Any thrown
     * error becomes a failed Result, including one from dataAssertNoErrors on a response with
     * errors, and nothing is persisted here.
     */
    override suspend fun fetchApplications(
        role: Role,
        optionalTabs: OptionalTabs,
        clientSettings: ClientSettings,
    ): Result<Unit> {
        return runCatching {
            // Set before the queries start and cleared in the also block below, which runs whether
            // the block succeeded or threw.
            clientSettings.refreshing = true
            // coroutineScope makes both async queries children of this call: if one throws, the
            // other is cancelled and the exception leaves the scope into runCatching.
            coroutineScope {
                val applicationsQuery = async {
                    apolloManager
                        .queryService
                        .query(GetApplicationsQuery(listOf(AppDistributionType.Adhoc.apiValue)))
                        .execute()
                }

                // Started together with the applications query so both requests run at the same
                // time; it is awaited only after the applications response has been handled.
                val actionPlanQuery = async {
                    apolloManager
                        .service
                        .query(ActionPlanQuery())
                        .execute()
                }

                val response = applicationsQuery.await()
                val groups: List<ApplicationGroup>
                val rootApplication: String
                // Only the error messages are checked at this point. A match on the schemaId
                // message sends the data through buildGroups; otherwise the first response must be
                // free of errors and buildLegacyGroups is used.
                if (response.errors?.any {
                        it.message.contains("Field 'schemaId' in type 'ExperienceProgramPage' is undefined")
                    } == true) {
                    // The server does not know schemaId, so the applications are queried again without it
                    val responseWithoutSchemaId = apolloManager
                        .queryService
                        .query(GetApplicationsWithoutSchemaIdQuery(listOf(AppDistributionType.Adhoc.apiValue)))
                        .execute()
                        .dataAssertNoErrors
                    groups = buildGroups(
                        responseWithoutSchemaId,
                        actionPlanQuery.await().dataAssertNoErrors,
                        role,
                        optionalTabs
                    )
                    rootApplication = responseWithoutSchemaId.rootApplication.id
                } else {
                    // Throws when the response carries errors that did not match the schemaId
                    // check, which ends the fetch as a failed Result.
                    val data = response.dataAssertNoErrors
                    groups = buildLegacyGroups(
                        data,
                        actionPlanQuery.await().dataAssertNoErrors,
                        role,
                        optionalTabs
                    )
                    rootApplication = data.rootApplication.id
                }

                // Groups and root id must be set before restoreSelection, which reads both to pick
                // its fallbacks.
                clientSettings.applicationGroups = groups
                clientSettings.rootApplicationId = rootApplication

                clientSettings.restoreSelection()
                // Runs after restoreSelection because it reads selectedApplication to put it at
                // the front of the role's recent list.
                clientSettings.updateTabOrder(role)
            }
        }.also {
            clientSettings.refreshing = false
        }.rethrowIfCancelled()
    }

    /**
     * Checks the requested group, application and tab by id against the currently loaded groups
     * rather than the passed objects, so instances from an earlier fetch still match. It returns
     * false with a warning and changes nothing when the group or app is missing, the role is not
     * among the app's roles, or the tab is missing. Otherwise it saves the ids, resolves the
     * selection, updates recent apps and persists.
     */
    override suspend fun selectApplication(
        group: ApplicationGroup,
        app: GroupApplication,
        tab: ApplicationTab,
        role: Role,
        clientSettings: ClientSettings,
    ): Boolean {
        val updatedGroup = clientSettings.applicationGroups.firstOrNull { it.id == group.id } ?: run {
            AppLogger.logWarning("ApplicationGroupCollection: cannot switch to application ${app.label} because group ${group.label} doesn't exist")
            return false
        }
        val updatedApp = updatedGroup.applications.firstOrNull { it.id == app.id } ?: run {
            AppLogger.logWarning("ApplicationGroupCollection: cannot switch to application ${app.label} because it doesn't exist in group ${group.label}")
            return false
        }

        if (!updatedApp.roles.contains(role)) {
            AppLogger.logWarning("ApplicationGroupCollection: cannot switch to application ${app.label} because role ${role.name} doesn't have access")
            return false
        }
        val updatedTab = updatedApp.tabs.firstOrNull { it.id == tab.id } ?: run {
            AppLogger.logWarning("ApplicationGroupCollection: cannot switch to application ${app.label} because tab ${tab.label} doesn't exist")
            return false
        }

        clientSettings.selectedApplicationGroupId = updatedGroup.id
        clientSettings.selectedApplicationId = updatedApp.id
        clientSettings.selectedApplicationTabId = updatedTab.id
        clientSettings.restoreSelection()
        clientSettings.updateTabOrder(role)
        clientSettings.persistSafely()
        return true
    }

    /**
     * Stores the tab ids in the given order under the app and role pair. An empty list, or one
     * whose last tab is not the More menu item, is rejected with false and nothing is saved.
     */
    override suspend fun saveTabOrder(
        tabs: List<ApplicationTab>,
        app: GroupApplication,
        role: Role,
        clientSettings: ClientSettings,
    ): Boolean {
        val lastTab = tabs.lastOrNull() ?: return false
        if (lastTab.localType != MenuItem.MoreMenuItem) {
            AppLogger.logError("ApplicationGroupCollection: invalid tab order, Menu tab must be at last")
            return false
        }

        val key = ApplicationRoleKey(app.id, role.id)
        val collection = clientSettings.applicationTabOrder
        // Map plus replaces any earlier order for the same app and role key and leaves other keys
        // as they are; getApplicationTabs later uses this list only while it still matches the
        // app's tabs.
        val newCollection = collection + (key to tabs.map { it.id })
        clientSettings.applicationTabOrder = newCollection
        clientSettings.persistSafely()
        return true
    }

    /**
     * Rebuilds tab order, saved selection and recent applications from the stored valueJson;
     * returns false only when there is no stored JSON, otherwise true.
     */
    override suspend fun restore(clientSettings: ClientSettings): Boolean {
        val json = clientSettings.valueJson ?: return false
        // Keys that ApplicationRoleKey.parse rejects are dropped, and a value that is not an array
        // becomes an empty list. Non-string array entries are filtered out, so ["t1", 5, "t2"]
        // gives ["t1", "t2"].
        val map = json
            .optJSONObject("applicationTabOrder")
            ?.let { obj ->
                obj.keys()
                    .asSequence()
                    .mapNotNull { key ->
                        ApplicationRoleKey.parse(key)?.let {
                            it to (
                                obj.optJSONArray(key)
                                    ?.let { arr -> (0 until arr.length()).map { arr.get(it) } }
                                    ?.filterIsInstance<String>()
                                    ?: emptyList<String>()
                            )
                        }
                    }
                    .toMap()
            }

        // A missing applicationTabOrder object replaces the current tab order with an empty map
        // rather than keeping it.
        clientSettings.applicationTabOrder = map ?: emptyMap()
        // optString returns an empty string for a missing key, and blank values become null so
        // restoreSelection falls back to the root application or the first entries.
        clientSettings.selectedApplicationGroupId = json.optString("selectedApplicationGroupId").takeIf { it.isNotBlank() }
        clientSettings.selectedApplicationId = json.optString("selectedApplicationId").takeIf { it.isNotBlank() }
        clientSettings.selectedApplicationTabId = json.optString("selectedApplicationTabId").takeIf { it.isNotBlank() }
        // Resolves against whatever applicationGroups are currently held; with no groups loaded,
        // the group, app and tab all resolve to null.
        clientSettings.restoreSelection()
        // Unlike the tab order, every value here must be an array, since getJSONArray throws
        // otherwise. Without recentApplications, the recent application ids keep their current value.
        json
            .optJSONObject("recentApplications")
            ?.let { recent ->
                clientSettings.recentApplicationIds = recent.keys()
                    .asSequence()
                    .map { key ->
                        key to recent.getJSONArray(key)
                            .let { json -> (0 until json.length()).map { json.get(it) } }
                            .filterIsInstance<String>()
                    }
                    .toMap()
            }

        return true
    }

    /**
     * Uses the saved order for this app and role only when it has exactly as many ids as the app
     * has tabs and every saved id resolves to one of its tabs; otherwise moveSpecialTabs is
     * applied to the server order. Example: with tabs A, B, C and saved [C, A, X], the sizes match
     * but X is not found. The mapped list then has two entries, so the default order is returned.
     */
    override fun getApplicationTabs(
        application: GroupApplication,
        role: Role,
        collection: AppRepository,
    ): List<ApplicationTab> {
        val allTabs: List<ApplicationTab> = application.tabs
        val cachedOrder = collection.applicationTabOrder[ApplicationRoleKey(application.id, role.id)]
            ?.takeIf { it.size == allTabs.size }
            ?: return moveSpecialTabs(application.tabs)

        val indexedTabs = allTabs.associateBy { it.id }
        val list = cachedOrder
            .mapNotNull { indexedTabs[it] }
        return if (list.size != cachedOrder.size) moveSpecialTabs(application.tabs) else list
    }

    /**
     * The menu item's key is matched against the tab ids of the selected application; when none
     * matches, selectTab receives null.
     */
    override suspend fun selectMenuItem(menuItem: MenuItem, clientSettings: ClientSettings) {
        selectTab(
            clientSettings.selectedApplication?.tabs?.firstOrNull { it.id == menuItem.key },
            clientSettings
        )
    }

    /**
     * Only a tab of the selected application is accepted. A null or unknown tab clears the saved
     * tab id, so restoreSelection falls back to the first tab before the settings are persisted.
     */
    override suspend fun selectTab(tab: ApplicationTab?, clientSettings: ClientSettings) {
        val selectedTab = clientSettings.selectedApplication?.tabs?.firstOrNull { it.id == tab?.id }
        clientSettings.selectedApplicationTabId = selectedTab?.id
        clientSettings.restoreSelection()
        clientSettings.persistSafely()
    }

    /**
     * Lists the role's recent applications as group, app and first-tab selections, skipping the
     * first id, which updateTabOrder sets to the app selected at that time. Ids no longer found in
     * any group are left out, as are apps without tabs; a role with no entry yields an empty list.
     */
    override fun getRecentApplications(role: Role, applicationGroupCollection: SessionStateSource): List<AppSelection> {
        val groups = applicationGroupCollection.applicationGroups
        val recentIds = applicationGroupCollection.recentApplicationIds
        return recentIds[role.id]
            ?.asSequence()
            ?.drop(1)
            ?.mapNotNull { appId ->
                groups.asSequence().flatMap { group ->
                    group.applications
                        .asSequence()
                        .map { app -> group to app }
                }.firstOrNull { it.second.id == appId }
                    ?.let { (group, app) ->
                        AppSelection(
                            group,
                            app,
                            app.tabs.firstOrNull() ?: return@mapNotNull null
                        )
                    }
            }
            ?.toList()
            ?: emptyList()
    }

    /**
     * Builds groups in a fixed order. First comes one group per employee or experience program
     * type node, in response order, then the action plans group when the user may view action
     * plans. Last comes a single ad hoc group when the programs count is above zero. Null results,
     * such as a node whose type has no ProgramCategory, are removed by filterNotNull at the end.
     */
    private fun buildLegacyGroups(
        response: GetApplicationsQuery.Data,
        response2: ActionPlanQuery.Data,
        role: Role,
        optionalTabs: OptionalTabs,
    ): List<ApplicationGroup> {
        val validProgramTypes = setOf(
            ApplicationTypeEnum.EMPLOYEE_PROGRAMS,
            ApplicationTypeEnum.EXPERIENCE_PROGRAMS
        )

        val groups = mutableListOf<ApplicationGroup?>()

        val applicationTypes = response.applicationTypes.nodes

        for (applicationsType in applicationTypes) {
            if (applicationsType.applicationType in validProgramTypes)
                groups += applicationsType.programGroup(role = role, optionalTabs = optionalTabs)
        }

        if (response2.me.actionPlanActions.contains(ActionPlanAction.VIEW_ACTION_PLANS)) {
            groups += applicationTypes.firstOrNull { it.applicationType == ApplicationTypeEnum.ACTION_PLANS }
                ?.programGroup(role = role, optionalTabs = optionalTabs)
        }

        // The ad hoc group is built locally: one application whose tabs are one fixed page tab
        // followed by the default tabs for Adhoc, which are only the More item.
        if (response.programs.totalCount > 0) {
            val icon = VectorIconSource(R.drawable.alchemy_surveysignalicon)
            val label = StringResource(R.string.ad_hoc)
            val groupType = ProgramCategory.Adhoc
            groups += ApplicationGroup(
                id = groupType.key,
                type = groupType,
                applications = listOf(
                    GroupApplication(
                        id = "adhoc-application",
                        label = StringResource(R.string.ad_hoc),
                        roles = setOf(role),
                        tabs = listOf(
                            ApplicationTab(
                                id = "adhoc-tab",
                                label = StringResource(R.string.ad_hoc),
                                icons = TabItemIcons(icon),
                                pages = listOf(
                                    ApplicationTabPage(
                                        id = "adhoc-page",
                                        label = StringResource(R.string.ad_hoc),
                                        type = ReportType.NonExperience,
                                        staticUrlPath = "/static/quickReports",
                                        reportId = null,
                                        schema = null,
                                    )
                                ),
                            )
                        ) + optionalTabs.defaultTabs(groupType)
                    )
                ),
                icon = icon,
                label = label,
            )
        }

        return groups.filterNotNull()
    }

    /**
     * Returns null when the node's applicationType value is not a known ProgramCategory key. A
     * blank iconTag falls back to a bundled vector icon, and the node name becomes the group
     * label, which apps and tabs of some categories reuse as their title.
     */
    private fun GetApplicationsQuery.Node.programGroup(
        role: Role,
        optionalTabs: OptionalTabs,
    ): ApplicationGroup? {
        val groupType = ProgramCategory.fromKey(this.applicationType.getValue()) ?: return null
        val icon: IconSource =
            if (!this.iconTag.isBlank()) AlchemyId.fromName(this.iconTag)
            else VectorIconSource(R.drawable.alchemy_alchemylogo)
        val label = ConstantLocalizableString(this.name)
        return ApplicationGroup(
            id = groupType.key,
            type = groupType,
            applications = this.applications
                .mapNotNull { application2 ->
                    buildLegacyApplication(application2, groupType, icon, label, role, optionalTabs)
                },
            icon = icon,
            label = label,
        )
    }

    /**
     * Same group order and ad hoc group as buildLegacyGroups, but for the schema-less query shape,
     * whose applications keep only their dashboard and system report tabs.
     */
    private fun buildGroups(
        response: GetApplicationsWithoutSchemaIdQuery.Data,
        response2: ActionPlanQuery.Data,
        role: Role,
        optionalTabs: OptionalTabs,
    ): List<ApplicationGroup> {
        val validProgramTypes = setOf(
            ApplicationTypeEnum.EMPLOYEE_PROGRAMS,
            ApplicationTypeEnum.EXPERIENCE_PROGRAMS
        )

        val groups = mutableListOf<ApplicationGroup?>()

        val applicationTypes = response.applicationTypes.nodes

        for (applicationsType in applicationTypes) {
            if (applicationsType.applicationType in validProgramTypes) {
                groups += applicationsType.programGroup(
                    role = role,
                    optionalTabs = optionalTabs
                )
            }
        }

        if (response2.me.actionPlanActions.contains(ActionPlanAction.VIEW_ACTION_PLANS)) {
            groups += applicationTypes.firstOrNull { it.applicationType == ApplicationTypeEnum.ACTION_PLANS }
                ?.programGroup(role = role, optionalTabs = optionalTabs)
        }

        if (response.programs.totalCount > 0) {
            val icon = VectorIconSource(R.drawable.alchemy_surveysignalicon)
            val label = StringResource(R.string.ad_hoc)
            val groupType = ProgramCategory.Adhoc
            groups += ApplicationGroup(
                id = groupType.key,
                type = groupType,
                applications = listOf(
                    GroupApplication(
                        id = "adhoc-application",
                        label = StringResource(R.string.ad_hoc),
                        roles = setOf(role),
                        tabs = listOf(
                            ApplicationTab(
                                id = "adhoc-tab",
                                label = StringResource(R.string.ad_hoc),
                                icons = TabItemIcons(icon),
                                pages = listOf(
                                    ApplicationTabPage(
                                        id = "adhoc-page",
                                        label = StringResource(R.string.ad_hoc),
                                        type = ReportType.NonExperience,
                                        staticUrlPath = "/static/quickReports",
                                        reportId = null,
                                        schema = null,
                                    )
                                )
                            )
                        ) + optionalTabs.defaultTabs(groupType)
                    )
                ),
                icon = icon,
                label = label,
            )
        }

        return groups.filterNotNull()
    }

    /**
     * Same mapping as the legacy programGroup, except that applications go through
     * buildApplication.
     */
    private fun GetApplicationsWithoutSchemaIdQuery.Node.programGroup(
        role: Role,
        optionalTabs: OptionalTabs,
    ): ApplicationGroup? {
        val groupType = ProgramCategory.fromKey(this.applicationType.getValue()) ?: return null
        val icon: IconSource =
            if (!this.iconTag.isBlank()) AlchemyId.fromName(this.iconTag)
            else VectorIconSource(R.drawable.alchemy_alchemylogo)
        val label = ConstantLocalizableString(this.name)
        return ApplicationGroup(
            id = groupType.key,
            type = groupType,
            applications = this.applications
                .mapNotNull { application2 ->
                    buildApplication(application2, groupType, icon, label, role, optionalTabs)
                },
            icon = icon,
            label = label,
        )
    }

    /**
     * Returns null for an application without navigation. Roles are the switchable roles plus the
     * given role. Tabs are at most one dashboard tab and one system report tab, followed by the
     * default tabs.
     */
    private fun buildApplication(
        application2: GetApplicationsWithoutSchemaIdQuery.Application,
        groupType: ProgramCategory,
        groupIcon: IconSource,
        groupLabel: Label,
        role: Role,
        optionalTabs: OptionalTabs,
    ): GroupApplication? {
        val navigation = application2.onINavigationableApplication ?: return null
        val roles = application2.switchableRoles.map { Role(it.id, it.name) }.toSet() + role
        val defaultTabs = optionalTabs.defaultTabs(groupType)
        val nodes = navigation.navigation.nodes
        // Only the first page of each node decides its type. A node whose first page is not an
        // experience program page has a null type, so the indices stay those of nodes.
        val pageTypes = nodes.map { node -> node.pages.nodes.firstOrNull()?.onExperienceProgramPage?.type }
        // indexOfFirst gives -1 when no node has that type, and only the first node of each type
        // is used.
        val dashboardIndex = pageTypes.indexOfFirst { it == PageTypeEnum.DASHBOARD }
        val systemReportIndex = pageTypes.indexOfFirst { it == PageTypeEnum.SYSTEM_REPORT }
        // Only the dashboard and system report tabs are shown, in the order they come in
        val tabs = buildList {
            if (dashboardIndex != -1) {
                add(nodes[dashboardIndex].buildTab(groupType, groupIcon, groupLabel))
            }
            if (systemReportIndex != -1) {
                val systemReportTab = nodes[systemReportIndex].buildTab(groupType, groupIcon, groupLabel)
                // Example: types [SYSTEM_REPORT, null, DASHBOARD] give dashboardIndex 2 and
                // systemReportIndex 0, so the report tab is inserted before the dashboard, giving
                // [report, dashboard, defaults]. With no dashboard, dashboardIndex is -1 and the
                // report tab is appended.
                if (systemReportIndex > dashboardIndex) add(systemReportTab) else add(0, systemReportTab)
            }
            addAll(defaultTabs)
        }
        return GroupApplication(
            id = application2.uuid ?: application2.id,
            label = appTitle(application2, groupType, groupLabel),
            roles = roles,
            tabs = tabs
        )
    }

    /**
     * Keeps every navigation node as a tab except those whose startAction is VoicesDashboard, then
     * appends the default tabs. Page schemas are resolved here, while buildTab leaves them null.
     */
    private fun buildLegacyApplication(
        application2: GetApplicationsQuery.Application,
        groupType: ProgramCategory,
        groupIcon: IconSource,
        groupLabel: Label,
        role: Role,
        optionalTabs: OptionalTabs,
    ): GroupApplication? {
        val navigation = application2.onINavigationableApplication ?: return null

        val switchableRoles = application2.switchableRoles.map { Role(it.id, it.name) }.toSet()
        val roles = switchableRoles + role // And here role gets added by default

        return GroupApplication(
            id = application2.uuid ?: application2.id,
            label = legacyAppTitle(application2, groupType, groupLabel),
            roles = roles,
            tabs = navigation.navigation.nodes
                .map { node ->
                    buildLegacyTab(node, groupType, groupIcon, groupLabel)
                }.filterNot { it.startAction == ReportSchema.VoicesDashboard } + optionalTabs.defaultTabs(
                groupType
            )
        )
    }

    /**
     * Employee program apps use their own name, experience program apps a fixed string resource,
     * and action plans and ad hoc apps the group label. With no else branch, the when must list
     * every ProgramCategory to compile.
     */
    private fun legacyAppTitle(
        application2: GetApplicationsQuery.Application,
        groupType: ProgramCategory,
        groupLabel: Label,
    ) = when (groupType) {
        ProgramCategory.ActionPlans, ProgramCategory.Adhoc -> groupLabel
        ProgramCategory.EmployeePrograms -> ConstantLocalizableString(application2.name)
        ProgramCategory.ExperiencePrograms -> StringResource(R.string.core_mobile_reports)
    }

    /**
     * Same titles as legacyAppTitle, for the schema-less query's application type.
     */
    private fun appTitle(
        application2: GetApplicationsWithoutSchemaIdQuery.Application,
        groupType: ProgramCategory,
        groupLabel: Label,
    ) = when (groupType) {
        ProgramCategory.ActionPlans, ProgramCategory.Adhoc -> groupLabel
        ProgramCategory.EmployeePrograms -> ConstantLocalizableString(application2.name)
        ProgramCategory.ExperiencePrograms -> StringResource(R.string.core_mobile_reports)
    }

    /**
     * Each page keeps its id and name. Type, reportId and schema come from the experience program
     * page part, which is null for other page kinds, so those pages get a resolved null type and
     * null ids.
     */
    private fun buildLegacyTab(
        node: GetApplicationsQuery.Node1,
        groupType: ProgramCategory,
        groupIcon: IconSource,
        groupLabel: Label,
    ) = ApplicationTab(
        id = node.id,
        label = legacyTabTitle(node, groupType, groupLabel),
        icons = node.resolveLegacyTabIcon(groupIcon),
        pages = node.pages.nodes.map { page2 ->
            val page = page2.onExperienceProgramPage
            // The schema is looked up by ReportSchema.fromGuid only when the page has a schemaId.
            ApplicationTabPage(
                id = page2.id,
                label = ConstantLocalizableString(page2.name),
                type = ReportType.resolve(page?.type),
                staticUrlPath = groupType.baseUrl,
                reportId = page?.reportId,
                schema = page?.schemaId?.let { ReportSchema.fromGuid(it) }
            )
        },
    )

    /**
     * Same tab shape as buildLegacyTab for the schema-less query, except that the page schema is
     * always null here.
     */
    private fun GetApplicationsWithoutSchemaIdQuery.Node1.buildTab(
        groupType: ProgramCategory,
        groupIcon: IconSource,
        groupLabel: Label,
    ) = ApplicationTab(
        id = id,
        label = tabTitle(groupType, groupLabel),
        icons = resolveTabIcon(groupIcon),
        pages = pages.nodes.map { page2 ->
            val page = page2.onExperienceProgramPage
            ApplicationTabPage(
                id = page2.id,
                label = ConstantLocalizableString(page2.name),
                type = ReportType.resolve(page?.type),
                staticUrlPath = groupType.baseUrl,
                reportId = page?.reportId,
                schema = null,
            )
        },
    )

    /**
     * Action plans and ad hoc tabs take the group label; every other category uses the node's own
     * name.
     */
    private fun legacyTabTitle(
        node: GetApplicationsQuery.Node1,
        groupType: ProgramCategory,
        groupLabel: Label,
    ) =
        when (groupType) {
            ProgramCategory.ActionPlans, ProgramCategory.Adhoc -> groupLabel
            else -> ConstantLocalizableString(node.name)
        }

    /**
     * Same title rule as legacyTabTitle, applied to the schema-less node.
     */
    private fun GetApplicationsWithoutSchemaIdQuery.Node1.tabTitle(
        groupType: ProgramCategory,
        groupLabel: Label,
    ) =
        when (groupType) {
            ProgramCategory.ActionPlans, ProgramCategory.Adhoc -> groupLabel
            else -> ConstantLocalizableString(name)
        }

    /**
     * Icon priority: a non-blank icon tag on the node, used for both states; then an icon chosen
     * from the first page's type; then the group icon for both states.
     */
    private fun GetApplicationsWithoutSchemaIdQuery.Node1.resolveTabIcon(groupIcon: IconSource): TabItemIcons {
        val tag = icon
        if (!tag.isNullOrBlank()) {
            val source = AlchemyId.fromName(tag)
            return TabItemIcons(source, source)
        }
        return this.iconForTab() ?: TabItemIcons(groupIcon, groupIcon)
    }

    /**
     * Same icon priority as resolveTabIcon, using the legacy page-type icons.
     */
    private fun GetApplicationsQuery.Node1.resolveLegacyTabIcon(groupIcon: IconSource): TabItemIcons {
        val tag = icon
        if (!tag.isNullOrBlank()) {
            val source = AlchemyId.fromName(tag)
            return TabItemIcons(source, source)
        }
        return this.iconForLegacyTab() ?: TabItemIcons(groupIcon, groupIcon)
    }

    // With five or more tabs, the settings and scorecards tabs are moved to the third and fourth places
    private fun moveSpecialTabs(tabs: List<ApplicationTab>): List<ApplicationTab> {
        // Example: six tabs [A, B, C, S, K, M], with S the settings tab and K the scorecards tab.
        // Filtering gives [A, B, C, M], and inserting S at 2 and K at 3 gives [A, B, S, K, C, M].
        // The last tab stays last, so a trailing More item remains at the end.
        if (tabs.size < 5) return tabs
        val settings =
            tabs.firstOrNull { it.id == MenuItem.NotificationsMenuItem(NotificationSection.Settings).key }
        val scorecards = tabs.firstOrNull { it.id == MenuItem.ScorecardsMenuItem.key }
        // When either special tab is missing, the list is returned in server order.
        return if (settings != null && scorecards != null) {
            val orderedTabs = tabs
                .filter {
                    it.id != settings.id && it.id != scorecards.id
                }.toMutableList()
            orderedTabs.add(2, settings)
            orderedTabs.add(3, scorecards)
            orderedTabs
        } else {
            tabs
        }
    }

    /**
     * Resolves the group, app and tab objects from the saved ids, falling back step by step. The
     * group is found by saved id, else it is the group containing the root application, else the
     * first experience programs group, else null. The app is found by saved id, else it is the
     * root application, else the first app; the tab is found by saved id, else it is the first
     * tab. The saved ids themselves are left unchanged.
     */
    private fun ClientSettings.restoreSelection() {
        val groups = this.applicationGroups
        val group = groups.firstOrNull { it.id == this.selectedApplicationGroupId }
            ?: groups.firstOrNull { collection ->
                collection.applications.any { it.id == this.rootApplicationId }
            }
            ?: groups.firstOrNull { it.type == ProgramCategory.ExperiencePrograms }
        this.selectedApplicationGroup = group
        val app = this.selectedApplicationGroup?.applications?.let { applications ->
            applications.firstOrNull { it.id == selectedApplicationId }
                ?: applications.firstOrNull { it.id == rootApplicationId }
                ?: applications.firstOrNull()
        }
        this.selectedApplication = app
        this.selectedApplicationTab = (
            this.selectedApplication?.tabs?.let { tabs ->
                tabs.firstOrNull { it.id == this.selectedApplicationTabId } ?: tabs.firstOrNull()
            }
        )
    }

    /**
     * Puts the selected app first in the role's recent list and keeps at most seven ids, doing
     * nothing when no app is selected. A role with no list yet is seeded with the first
     * role-accessible app of each group when there are several groups, or with every
     * role-accessible app of the only group. Example: recent [b, a, c] with a selected becomes [a,
     * b, c].
     */
    private fun ClientSettings.updateTabOrder(role: Role) {
        val currentApp = this.selectedApplication?.id ?: return
        val recentIds = this.recentApplicationIds
        val roleCollection = recentIds[role.id]
            ?: if (applicationGroups.size > 1) {
                applicationGroups.mapNotNull { group ->
                    group.applications.firstOrNull { it.roles.contains(role) }?.id
                }
            } else {
                applicationGroups.first().applications
                    .asSequence()
                    .filter { it.roles.contains(role) }
                    .map(GroupApplication::id)
                    .toList()
            }

        val newCollection = buildList {
            add(currentApp)
            // minus removes one occurrence of the current id so it is not listed twice.
            addAll(roleCollection.minus(currentApp))
        }.take(7)

        val newRecentIds = recentIds + (role.id to (newCollection))
        this.recentApplicationIds = newRecentIds
    }

    /**
     * Only action plans and ad hoc categories have a static base path; pages of other categories
     * get a null staticUrlPath.
     */
    private val ProgramCategory.baseUrl
        get() = when (this) {
            ProgramCategory.ActionPlans -> "static/actionPlans"
            ProgramCategory.Adhoc -> "static/quickReports"
            else -> null
        }

    /**
     * Every group type ends with the More item, which saveTabOrder requires as the last tab.
     * Experience programs also get notification list and scorecard tabs before it when their flags
     * are set.
     */
    private fun OptionalTabs.defaultTabs(groupType: ProgramCategory): List<ApplicationTab> {
        return buildList<MenuItem> {
            if (groupType == ProgramCategory.ExperiencePrograms) {
                if (notifications) add(MenuItem.NotificationsMenuItem(NotificationSection.List))
                if (scorecards) add(MenuItem.ScorecardsMenuItem)
            }
            add(MenuItem.MoreMenuItem)
        }.map { ApplicationTab(it) }
    }

    /**
     * Chooses tab icons from the first page's type: a system report gets a pair of icons, a
     * dashboard the one-argument form, and other types null so the caller falls back to the group
     * icon.
     */
    private fun GetApplicationsWithoutSchemaIdQuery.Node1.iconForTab(): TabItemIcons? {
        val f = { r: Int -> VectorIconSource(r) }
        return when (this.pages.nodes.firstOrNull()?.onExperienceProgramPage?.type) {
            PageTypeEnum.SYSTEM_REPORT -> TabItemIcons(
                f(R.drawable.alchemy_generalfeedbacksignalicon),
                f(R.drawable.alchemy_generalfeedbacksignaloutlineicon)
            )

            PageTypeEnum.DASHBOARD -> TabItemIcons(f(R.drawable.alchemy_summaryicon))
            else -> null
        }
    }

    /**
     * Same page-type icon choice as iconForTab, for the legacy query's node type.
     */
    private fun GetApplicationsQuery.Node1.iconForLegacyTab(): TabItemIcons? {
        val f = { r: Int -> VectorIconSource(r) }
        return when (this.pages.nodes.firstOrNull()?.onExperienceProgramPage?.type) {
            PageTypeEnum.SYSTEM_REPORT -> TabItemIcons(
                f(R.drawable.alchemy_generalfeedbacksignalicon),
                f(R.drawable.alchemy_generalfeedbacksignaloutlineicon)
            )

            PageTypeEnum.DASHBOARD -> TabItemIcons(f(R.drawable.alchemy_summaryicon))
            else -> null
        }
    }
}

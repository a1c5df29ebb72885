/*
 * Exposes flows for the refresh flag, the group list and the current group, tab and application
 * selections, plus each role key's tab order as a list of strings.
 */
package app.auth

/**
 * The application groups as the app observes them.
 */
interface SessionStateSource : AppRepository {
    fun observeRefreshing(): FlowAsState<Boolean>
    fun observeSelectedApplicationGroup(): FlowAsState<ApplicationGroup?>
    fun observeApplicationGroups(): FlowAsState<List<ApplicationGroup>>
    fun observeSelectedApplicationTab(): FlowAsState<ApplicationTab?>
    fun observeSelectedApplication(): FlowAsState<GroupApplication?>
    fun observeApplicationTabOrder(): FlowAsState<Map<ApplicationRoleKey, List<String>>>
}

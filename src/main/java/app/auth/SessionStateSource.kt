package app.auth

/**
 * The application groups as the app observes them.
 */
interface SessionStateSource : AppRepository {
    fun observeReady(): FlowAsState<Boolean>
    fun observeConfig(): FlowAsState<ApplicationGroup?>
    fun observeConfigList(): FlowAsState<List<ApplicationGroup>>
    fun observeSettings(): FlowAsState<ApplicationTab?>
    fun observeAccountState(): FlowAsState<GroupApplication?>
    fun observeRoleMap(): FlowAsState<Map<ApplicationRoleKey, List<String>>>
}

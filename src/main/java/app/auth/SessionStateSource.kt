package app.auth

interface SessionStateSource : AppRepository {
    fun observeReady(): FlowAsState<Boolean>
    fun observeConfig(): FlowAsState<ApplicationGroup>
    fun observeConfigList(): FlowAsState<List<ApplicationGroup>>
    fun observeSettings(): FlowAsState<ApplicationTab>
    fun observeAccountState(): FlowAsState<ApplicationState>
    /**
     * Keys are ApplicationRoleKey values, which are persisted in "applicationId::roleId" form.
     */
    fun observeRoleMap(): FlowAsState<Map<ApplicationRoleKey, List<String>>>
}

package app.auth

/**
 * userToken reads null until setUserToken runs; the setter takes no null, so it cannot be cleared
 * here.
 */
interface ClientSettings: AppRepository {
    val appVersion: String
    val currentGroup: ApplicationGroup

    override val groupedTargets: Map<ApplicationRoleKey, List<String>>
    override val headers: Map<String, List<String>>
    val endpoint: String
    val userToken: String?
    val region: String?
    override val sessionConfig: Application2?

    override val groups: List<ApplicationGroup>

    fun setRegion(region: String?)
    fun setAppVersion(version: String)
    fun setUserToken(userToken: String)
    fun setEndpoint(endpoint: String)
    fun setHeaders(headers: Map<String, List<String>>)
    /**
     * Cookies use the same key and value shape as groupedTargets.
     */
    fun setCookies(cookies: Map<ApplicationRoleKey, List<String>>)

    fun setSessionConfig(session: Application2?)


    fun setListener(l: ApplicationTab)

    fun addEntry(entry: ApplicationGroup)
    fun setEntries(entrys: List<ApplicationGroup>)

    fun setEnabled(enabled: Boolean)
}

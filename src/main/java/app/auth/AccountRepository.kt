package app.auth

/**
 * Suspending members take ClientSettings on each call. authenticate reports failure through its
 * Result.
 */
interface AccountRepository {
    suspend fun fetchApplications(
        role: Role,
        optionalTabs: OptionalTabs,
        clientSettings: ClientSettings
    ): Result<Unit>

    suspend fun logout(settings: ClientSettings)

    suspend fun isValid(settings: ClientSettings): Boolean

    suspend fun save(
        appTab: ApplicationTab?,
        settings: ClientSettings
    )

    suspend fun update(
        _appTab: MenuItem,
        settings: ClientSettings
    )

    suspend fun verify(
        group: ApplicationGroup,
        application: GroupApplication,
        tab: ApplicationTab,
        role: Role,
        settings: ClientSettings
    ): Boolean

    suspend fun saveAll(
        tabs: List<ApplicationTab>,
        application: GroupApplication,
        role: Role,
        settings: ClientSettings
    ): Boolean

    /**
     * Not suspending, unlike the members above, so it runs to completion on the caller's thread.
     */
    fun listItems(
        role: Role,
        session: SessionStateSource
    ): List<AppSelection>

    fun fetchList(
        application: GroupApplication,
        role: Role,
        appRepo: AppRepository
    ): List<ApplicationTab>
}

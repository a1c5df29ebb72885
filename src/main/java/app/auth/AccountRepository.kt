/*
 * Declares the contract for loading, restoring, clearing and changing account selections of
 * application, tab and menu item, and for saving an application's tab order. The two plain
 * functions read from a SessionStateSource or AppRepository passed in, not from ClientSettings.
 */
package app.auth

/**
 * Suspending members take ClientSettings on each call. fetchApplications reports failure through its
 * Result.
 */
interface AccountRepository {
    suspend fun fetchApplications(
        role: Role,
        optionalTabs: OptionalTabs,
        clientSettings: ClientSettings
    ): Result<Unit>

    suspend fun clearSelection(settings: ClientSettings)

    suspend fun restore(settings: ClientSettings): Boolean

    /**
     * The tab is nullable here, while selectApplication needs a non-null tab.
     */
    suspend fun selectTab(
        tab: ApplicationTab?,
        settings: ClientSettings
    )

    suspend fun selectMenuItem(
        menuItem: MenuItem,
        settings: ClientSettings
    )

    suspend fun selectApplication(
        group: ApplicationGroup,
        application: GroupApplication,
        tab: ApplicationTab,
        role: Role,
        settings: ClientSettings
    ): Boolean

    /**
     * Stores the given tab order for one application under one role.
     */
    suspend fun saveTabOrder(
        tabs: List<ApplicationTab>,
        application: GroupApplication,
        role: Role,
        settings: ClientSettings
    ): Boolean

    fun getRecentApplications(
        role: Role,
        session: SessionStateSource
    ): List<AppSelection>

    fun getApplicationTabs(
        application: GroupApplication,
        role: Role,
        appRepo: AppRepository
    ): List<ApplicationTab>
}

package app.auth

/**
 * Interface for state containers that are capable to reload.
 */
interface Reloadable {
    /**
     * Triggers a fresh fetching of data.
     */
    suspend fun reload(): Result<Unit>
}

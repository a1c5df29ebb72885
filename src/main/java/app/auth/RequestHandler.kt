package app.auth

/**
 * Interface that enables operations interacting with StorageHandler.
 */
interface RequestHandler {

    /**
     * Executes a unit of operation against the storage handler.
     */
    suspend fun handle(storageHandler: StorageHandler): Result<Unit>
}

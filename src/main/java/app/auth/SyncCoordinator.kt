package app.auth

interface SyncCoordinator {

    /**
     * register, unregister and bindItem are not suspending. fetchItems, loadItem and saveItem
     * suspend and report failure through Result.
     */
    fun register(view: SettingsView)

    suspend fun fetchItems(view: SettingsView): Result<Unit>

    suspend fun clearAll()

    suspend fun updateItem(view: SettingsView)

    suspend fun isItemValid(view: SettingsView): Boolean

    suspend fun sendItem(identifier: String, value: String, view: SettingsView)

    fun unregister(view: SettingsView)

    suspend fun loadItem(view: SettingsView): Result<Unit>

    suspend fun saveItem(view: SettingsView): Result<Unit>

    fun bindItem(user: User, view: SettingsView)
}

package app.auth

/**
 * Logout has both a blocking form and a suspending form, logoutAsync.
 */
interface UserSession : Identifiable,
    Reloadable,
    AsyncFlagSource,
    app.auth.EncryptedPersistable {

    val userName: String

    fun refresh()

    fun logout()

    suspend fun changePassword(oldPassword: String, newPassword: String)

    var currentUser: User

    val companyIdentifier2: String

    suspend fun fetchProfile()

    suspend fun loadSettings(): Result<Unit>

    suspend fun refreshSettings(): Result<Unit>

    val users: List<User>

    val defaultUser: User

    val isLoggedIn: Boolean

    suspend fun logoutAsync()
}

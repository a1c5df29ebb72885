package app.auth

/**
 * Sealed, so a when over scopes must cover both Global and User.
 */
sealed interface LogoutScope {

    /**
     * Data scoped to the entire application.
     */
    data class Global(val ephemeral: Boolean) : LogoutScope

    /**
     * Data scoped to a single user.
     */
    data class User(val surviveLogout: Boolean) : LogoutScope
}

package app.login

import app.auth.ApplicationTab as MenuItem
import app.auth.GroupApplication as UserSession

/**
 * Pairs a tab with the application captured at construction.
 */
internal class TabPairMapper(val application: UserSession) : (MenuItem) -> Pair<UserSession, MenuItem> {
    override fun invoke(menuItem: MenuItem): Pair<UserSession, MenuItem> {
        return Pair(application, menuItem)
    }
}

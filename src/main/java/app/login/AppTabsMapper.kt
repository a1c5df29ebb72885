package app.login

import app.auth.ApplicationTab as MenuItem
import app.auth.GroupApplication as UserSession

/**
 * Turns each tab of an application into a pair of that application and the tab, evaluated lazily.
 */
internal object AppTabsMapper : (UserSession) -> Sequence<Pair<UserSession, MenuItem>> {
    override fun invoke(application: UserSession): Sequence<Pair<UserSession, MenuItem>> {
        return application.tabs.asSequence().map(TabPairMapper(application)::invoke)
    }
}

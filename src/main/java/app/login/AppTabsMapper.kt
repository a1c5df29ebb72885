/*
 * Expands one application into a lazy sequence of (application, tab) pairs, one per tab, in the
 * application's tab order.
 */
package app.login

import app.auth.ApplicationTab
import app.auth.GroupApplication

internal object AppTabsMapper : (GroupApplication) -> Sequence<Pair<GroupApplication, ApplicationTab>> {
    override fun invoke(application: GroupApplication): Sequence<Pair<GroupApplication, ApplicationTab>> {
        return application.tabs.asSequence().map(TabPairMapper(application)::invoke)
    }
}

/*
 * Pairs each tab it receives with the single application it was built with, for use by
 * AppTabsMapper.
 */
package app.login

import app.auth.ApplicationTab
import app.auth.GroupApplication

internal class TabPairMapper(val application: GroupApplication) : (ApplicationTab) -> Pair<GroupApplication, ApplicationTab> {
    override fun invoke(tab: ApplicationTab): Pair<GroupApplication, ApplicationTab> {
        return Pair(application, tab)
    }
}

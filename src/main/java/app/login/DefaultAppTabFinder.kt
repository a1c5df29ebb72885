/*
 * Finds the current copy of an application and tab, matched by id across all groups, so a
 * remembered derivedStateOf resolves them again whenever the groups state changes.
 */
package app.login

import androidx.compose.runtime.State
import app.auth.ApplicationGroup
import app.auth.ApplicationTab
import app.auth.GroupApplication

internal class DefaultAppTabFinder(
    val application: GroupApplication,
    val tab: ApplicationTab,
    val groups: State<List<ApplicationGroup>>
) : () -> Pair<GroupApplication, ApplicationTab> {
    /**
     * If no group holds both ids, the original pair is returned unchanged.
     */
    override fun invoke(): Pair<GroupApplication, ApplicationTab> {
        return groups.value.asSequence().flatMap(GroupsMapper).flatMap(AppTabsMapper)
            .firstOrNull { it.first.id == application.id && it.second.id == tab.id } ?: Pair(application, tab)
    }
}

package app.login

import androidx.compose.runtime.State
import app.auth.ApplicationGroup
import app.auth.ApplicationTab as MenuItem
import app.auth.GroupApplication as UserSession

/**
 * Finds the first application and tab pair in any group whose ids match both. This can return
 * newer objects with the same ids, and it falls back to the given pair when nothing matches.
 */
internal class DefaultAppTabFinder(
    val application: UserSession,
    val menuItem: MenuItem,
    val groups: State<List<ApplicationGroup>>
) : () -> Pair<UserSession, MenuItem> {
    override fun invoke(): Pair<UserSession, MenuItem> {
        return groups.value.asSequence().flatMap(GroupsMapper).flatMap(AppTabsMapper)
            .firstOrNull { it.first.id == application.id && it.second.id == menuItem.id } ?: Pair(application, menuItem)
    }
}

package app.login

import app.auth.ApplicationGroup
import app.auth.GroupApplication as UserSession

/**
 * Returns the applications of one group, for flatMap over groups.
 */
internal object GroupsMapper : (ApplicationGroup) -> List<UserSession> {
    override fun invoke(group: ApplicationGroup): List<UserSession> {
        return group.applications
    }
}

/*
 * Flattening step for DefaultAppTabFinder that maps one application group to its applications.
 */
package app.login

import app.auth.ApplicationGroup
import app.auth.GroupApplication

internal object GroupsMapper : (ApplicationGroup) -> List<GroupApplication> {
    override fun invoke(group: ApplicationGroup): List<GroupApplication> {
        return group.applications
    }
}

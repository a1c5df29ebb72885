/*
 * Draws a highlighted card for the group's first application only when a group is present. first()
 * throws if that group has no applications.
 */
package app.login

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.auth.ApplicationGroup

internal class RecentHeaderContent(private val group: ApplicationGroup?) {
    // Header
    @Composable
    fun LazyItemScope.drawHeader() {
        if (group != null) {
            HighlightedActionCard(group, group.applications.first())
        }
    }
}

package app.login

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import app.auth.AppSession
import app.auth.ApplicationTab
import app.auth.MenuItem
import app.auth.UserFlows
import com.zalbetia.notifications.Notifications

// Badges: a tab's icon with a short text over it, e.g. the unseen messages of the notifications tab.

@Composable
fun TabBadgedBox(badge: String?, content: @Composable BoxScope.() -> Unit) =
    BadgedBox(badge = { if (badge != null) Badge { Text(badge) } }, content = content)

/**
 * The notifications tab counts the unseen messages (when [showCount] and it isn't [selected]); the
 * menu tab shows "!" while notifications aren't allowed.
 */
@Composable
fun rememberTabBadge(
    tab: ApplicationTab,
    selected: Boolean,
    user: AppSession,
    @Suppress("UNUSED_PARAMETER") debugSettings: UserFlows,
    showCount: Boolean,
): String? {
    val unseen by user.unseenMessagesCountFlow.asState()
    val permission by user.notificationStatusFlow.asState()
    return when (tab.localType) {
        is MenuItem.NotificationsMenuItem -> if (showCount && !selected && unseen > 0) unseen.toString() else null
        MenuItem.MoreMenuItem -> if (permission != Notifications.PermissionStatus.Enabled) "!" else null
        else -> null
    }
}

@Composable
fun TabIcon(tab: ApplicationTab, selected: Boolean = true) =
    drawIcon(if (selected) tab.icons.active else tab.icons.inactive, null)

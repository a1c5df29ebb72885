package app.login

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import app.auth.AppRepository
import app.auth.AppSession
import app.auth.AppSelection
import app.auth.AppState
import app.auth.AppStateProvider
import app.auth.GroupApplication
import app.auth.ApplicationGroup
import app.auth.ApplicationTab
import app.auth.BooleanStateProvider
import app.auth.IconSource
import app.auth.Label
import app.auth.MenuItem
import app.auth.Role
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.TabItemIcons
import app.auth.UserFlows
import app.auth.UserSession
import app.auth.VectorIconSource
import com.nordebex.views.VerticalPosition
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle
import com.zalbetia.notifications.Notifications

// The names the navigation screens (home screen, drawer copies, switcher, tabs) call, joined to the
// pieces and members that hold them.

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

// The holders' members under the names the screens read.

/** The line under the user's name: the name the user signs in with, set with the names on each refresh. */
val AppSession.email: SignInName get() = SignInName(this)

class SignInName(private val user: AppSession) {
    @Composable
    fun observeAsState(): State<String> {
        user.firstnameFlow.asState()
        return rememberUpdatedState(user.username)
    }
}

val SessionStateSource.applicationIdsByRole get() = observeApplicationTabOrder()

fun SessionStateSource.recentApplications(role: Role): List<AppSelection> = getRecentApplications(role)

/**
 * ItemListContent's row as the Compose runtime calls a composable lambda: with the composer and its
 * change flags after the arguments.
 */
private val itemListRowContent: @Composable (ItemListContent, LazyItemScope, Int) -> Unit =
    { content, scope, index -> content(scope, index) }

internal fun itemListRow(content: ItemListContent, scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
    (itemListRowContent as ComposableLambda).invoke(content, scope, index, composer, changed)
}

/*
 * Draws a tab badge, passing "!" when the observed notification permission status is not Enabled
 * and null otherwise. Because status.value is read during composition, the badge redraws when the
 * status changes.
 */
package app.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalbetia.notifications.Notifications

internal class PermissionStatusText(private val status: State<Notifications.PermissionStatus>) {
    @Composable
    fun drawStatus() {
        TabBadgedBox(
            if (status.value != Notifications.PermissionStatus.Enabled) "!" else null,
            NavigationComposables.navBadgeContent
        )
    }
}

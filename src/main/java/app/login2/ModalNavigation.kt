/*
 * Interim copy of navigateToModal from app/login2/DeepLinking.kt (still on build/not-yet-compiled.txt),
 * for WebViewCoordinator: delete this file when DeepLinking.kt compiles.
 */
package app.login2

import app.auth.AppRepository
import app.auth.MenuItem
import com.nordebex.core.MaxUrl
import com.nordebex.core.NotificationSection

suspend fun navigateToModal(notificationPage: MaxUrl.NotificationPage, repo: AppRepository) {
    repo.applyUpdate(
        when (notificationPage) {
            MaxUrl.NotificationPage.NotificationCenter -> MenuItem.NotificationsMenuItem(NotificationSection.List)
            MaxUrl.NotificationPage.NotificationSettings -> MenuItem.NotificationsMenuItem(NotificationSection.Settings)
            MaxUrl.NotificationPage.NotificationSubscriptions -> MenuItem.NotificationsMenuItem(NotificationSection.Subscriptions)
        }
    )
}

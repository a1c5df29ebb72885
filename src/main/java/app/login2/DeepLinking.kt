/*
 * Queues a launch link taken from an Intent and acts on it once routing is ready. handleIntent
 * stores parsed LaunchOptions in shared state. DeepLinkHandler reads that state, resolves relative
 * URLs against the discovered express server's landing URL, logs the launch mode, navigates, and
 * then clears the link. Navigation selects a tab, switches the notifications menu, or opens a
 * modal route.
 */
package app.login2

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import app.auth.AppRepository
import app.auth.MenuItem
import app.auth.ObservableSession
import app.bridge.encodeWithKey
import app.logging.AppLogger
import app.logging.EventType
import app.logging.LogEvent
import app.logging.ScreenName
import app.util.parseExtraIntent
import app.util.parseGoogleMessageIntent
import com.nordebex.core.MaxUrl
import com.nordebex.core.NotificationSection
import com.nordebex.core.ReportType
import okhttp3.HttpUrl

/**
 * Link waiting to be handled once routing is ready.
 */
private val pendingLink = mutableStateOf<LaunchOptions?>(null)

@Composable
fun DeepLinkHandler(
    navController: NavHostController,
    applicationGroupCollection: AppRepository,
    session: ObservableSession,
    isRoutingReady: Boolean
) {
    // Reading pendingLink here subscribes this composable to it, so a later handleIntent call
    // recomposes it and restarts the effect with the new link.
    val link = pendingLink.value
    val baseUrl: HttpUrl? = session.observeExpressServer().asState().value
        ?.discoveryResultFlow
        ?.asState()
        ?.value
        ?.buildLandingUrl()
        ?.build()
    // Without a landing URL no effect is started and the link stays pending, so a later
    // recomposition with a discovered server can still handle it.
    if (baseUrl == null) {
        AppLogger.logError("express server not discovered; could not handle navigation of $link")
        return
    }

    LaunchedEffect(link, isRoutingReady) {
        if (!isRoutingReady) return@LaunchedEffect
        val target = link ?: return@LaunchedEffect

        val resolvedUrl = getLinkUrl(target, baseUrl)

        when (val kind = target.kind) {
            is LaunchKind.Internal ->
                AppLogger.logEvent(LogEvent(EventType.LAUNCH_MODE, ScreenName.FROM_VOICES, target.url))

            is LaunchKind.External ->
                AppLogger.logEvent(LogEvent(EventType.LAUNCH_MODE, ScreenName.DEEP_LINK, target.url))

            is LaunchKind.Notification ->
                AppLogger.logEvent(LogEvent(EventType.LAUNCH_MODE, ScreenName.PUSH_NOTIFICATIONS, kind.type))
        }

        navigateToLink(navController, applicationGroupCollection, resolvedUrl, target.kind)
        // Clearing the link changes the effect key to null, so the restarted effect returns at
        // once instead of navigating twice.
        pendingLink.value = null
    }
}

private fun getLinkUrl(
    launchOptions: LaunchOptions,
    baseUrl: HttpUrl
): String {
    return when (launchOptions.kind) {
        LaunchKind.Internal -> launchOptions.url
        else ->
            if (launchOptions.url.startsWith("http")) launchOptions.url
            else "${baseUrl.resolve(launchOptions.url)}"
    }
}

fun handleIntent(intent: Intent?) {
    // The data URI is tried first. The Google message format and then the extras are tried only
    // when there is no data or it doesn't parse. A null Intent, or no match at all, leaves the
    // pending link unchanged.
    val launchOptions =
        intent
            ?.data
            ?.toString()
            ?.let(LaunchOptions.Companion::parse)
            ?: (intent ?: return).parseGoogleMessageIntent()
            ?: intent.parseExtraIntent()
            ?: return

    pendingLink.value = launchOptions
}

private suspend fun navigateToLink(
    router: NavController,
    repo: AppRepository,
    route: String,
    kind: LaunchKind
) {
    if (kind == LaunchKind.Internal) {
        // Internal links ignore the route and pick the first SystemReport tab, falling back to the
        // more-menu key. They return silently if there is no selected application or no tab with
        // that id.
        val tabId = repo.selectedApplication
            ?.tabs
            ?.firstOrNull { it.type == ReportType.SystemReport }
            ?.id
            ?: MenuItem.MoreMenuItem.key

        val menuItem = repo.selectedApplication?.tabs?.find { it.id == tabId } ?: return
        repo.selectTab(menuItem)
        return
    }

    // Unparseable routes are only logged. Static pages switch the notifications menu, and any
    // other route opens a modal path built from encodeWithKey with key 8.
    when (val maxUrl = MaxUrl.parse(route)) {
        null -> AppLogger.logWarning("unsupported deep link $route")
        else -> when (val notificationPage = maxUrl.staticPage) {
            null -> router.navigate("modal/" + route.encodeWithKey(8))
            else -> navigateToModal(notificationPage, repo)
        }
    }
}

suspend fun navigateToModal(notificationPage: MaxUrl.NotificationPage, repo: AppRepository) {
    repo.selectMenuItem(
        when(notificationPage) {
            MaxUrl.NotificationPage.NotificationCenter ->
                MenuItem.NotificationsMenuItem(NotificationSection.List)
            MaxUrl.NotificationPage.NotificationSettings ->
                MenuItem.NotificationsMenuItem(NotificationSection.Settings)
            MaxUrl.NotificationPage.NotificationSubscriptions ->
                MenuItem.NotificationsMenuItem(NotificationSection.Subscriptions)
        }
    )
}

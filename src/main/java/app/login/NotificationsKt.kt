/*
 * Builds the notifications screen: a status row, a system-permission-dependent body, and an in-app
 * switch or embedded settings web page. NotificationsScreen reads the permission status, the
 * notifier registration flag and the network availability as Compose state, then picks one of
 * three branches. With permission enabled and registration on, it shows the status row plus
 * showNotificationSettings, which opens the tenant's subscriptions page in MAXWebViewContent. With
 * permission unauthorized, it shows only the status row, and tapping it opens the system settings
 * through startAppSettingsIntent. With permission disabled, it shows NotificationSwitch, whose
 * callback calls the session's notifications switch action.
 */
package app.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Switch
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import com.zalbetia.notifications.Notifications
import com.nordebex.core.MaxUrl
import com.nordebex.util.Availability
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle
import app.auth.AppSession
import app.auth.GroupApplication
import app.auth.BooleanStateProvider
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.StringResource
import app.auth.UserFlows
import app.auth.WebViewStateProvider
import app.theme.LocalThemeConfig
import app.theme.toColor

@Composable
fun showNotificationSettings(
    navController: NavController,
    session: ObservableSession,
    application: GroupApplication,
    user: AppSession,
    applicationGroupCollection: SessionStateSource,
    mobileConfig: WebViewStateProvider,
    debugSettings: UserFlows,
) {
    val userProfile = session.observeExpressServer().asState().value
    // Both the observed profile and its discoveryResult must be non-null here, because each `!!`
    // throws a NullPointerException otherwise.
    val tenant = userProfile!!.discoveryResult!!

    val webViewKey = "notifSettings"
    // The URL is the tenant landing URL with the segments "static" and the subscriptions page path
    // appended, then the mobile query parameters for this application and user id, then
    // hideNav=true.
    val url = tenant
            .buildLandingUrl()
            .addPathSegment("static")
            .addPathSegment(MaxUrl.NotificationPage.NotificationSubscriptions.path)
            .addMobileQueryParams(application, user.id)
            .addQueryParameter("hideNav", "true")
            .build()
            .toString()

    MAXWebViewContent(
        webViewKey,
        url,
        session,
        user,
        applicationGroupCollection,
        mobileConfig,
        debugSettings,
        navController = navController
    )
}

@Composable
fun NotificationStatus(enabled: Boolean) {
    val context = LocalContext.current
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().clickable { startAppSettingsIntent(context) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = if (enabled) {
                    painterResource(com.zalbetia.mobile.vf.R.drawable.alchemy_confirmationicon)
                } else {
                    painterResource(com.zalbetia.mobile.vf.R.drawable.alchemy_warningicon)
                },
                contentDescription = null,
                tint = (if (enabled) LocalThemeConfig.current.colors.expressive.positive
                else LocalThemeConfig.current.colors.interactive.navigational).base.toColor()
            )

            horizontalSpacer(SpacerSize.XS)

            StyledText(
                text = stringResource(
                    id = if (enabled)
                        com.zalbetia.mobile.vf.R.string.notifications_on
                    else
                        com.zalbetia.mobile.vf.R.string.notifications_off
                ),
                typography = TypographyStyle.HeaderM,
                fontWeight = FontWeight.Bold,
                color = LocalThemeConfig.current.colors.structural.typeBody.toColor()
            )

            // The nested full-width row with End arrangement fills the space left after the label,
            // which pushes the arrow to the trailing edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = LocalThemeConfig.current.colors.structural.typeMeta.toColor()
                        .copy(alpha = LocalContentAlpha.current)
                )
            }
        }
        // The divider sits below the row inside the Column and carries vertical padding of size M.
        Divider(modifier = Modifier.paddingHorizontalVertical(vertical = SpacerSize.M))
    }
}

@Composable
fun NotificationsScreen(
    navController: NavController,
    user: AppSession,
    session: ObservableSession,
    applicationGroupCollection: SessionStateSource,
    mobileConfig: WebViewStateProvider,
    debugSettings: UserFlows,
    notifierRegistration: BooleanStateProvider,
    application: GroupApplication,
) {
    // Each asState value is read inside this composable, so a change in network, permission or
    // registration recomposes the screen.
    val networkStateValue = session.getNetworkState().asState()
    val permissionStatus = user.notificationStatusFlow.asState()
    val registration = notifierRegistration.observeEnabled().asState()
    // This is true only when the permission is Enabled and registration is true. derivedStateOf
    // reads both state objects, so it recomputes without a remember key.
    val notificationsEnabled = remember {
        derivedStateOf {
            permissionStatus.value == Notifications.PermissionStatus.Enabled && registration.value
        }
    }
    // Keying remember on the combined value resets the switch to it whenever permission or
    // registration changes. Between such changes, the local assignments in the callback persist
    // across recompositions.
    var switchState by remember(notificationsEnabled.value) {
        mutableStateOf(notificationsEnabled.value)
    }
    val turnOnNotifications = user.rememberNotificationsSwitch()
    TitledScreen(title = StringResource(com.zalbetia.mobile.vf.R.string.notifications)) {
        Column(modifier = Modifier.fillMaxSize().padded(SpacerSize.S)) {
            // Any permission status other than the three handled ones renders nothing below the
            // title.
            when (permissionStatus.value) {
                Notifications.PermissionStatus.Enabled -> {
                    NotificationStatus(true)

                    // With permission granted but registration off, only the positive status row
                    // appears, and no settings page is loaded.
                    if (registration.value) {
                        showNotificationSettings(
                            navController,
                            session,
                            application,
                            user,
                            applicationGroupCollection,
                            mobileConfig,
                            debugSettings
                        )
                    }
                }

                Notifications.PermissionStatus.Unauthorized -> {
                    NotificationStatus(false)
                }

                Notifications.PermissionStatus.Disabled -> {
                    NotificationSwitch(
                        enabled = switchState,
                        available = networkStateValue.value != Availability.Unavailable,
                        { state ->
                            switchState = state
                            // Whatever value the switch reports, it is left checked and the user
                            // turns notifications on, so this switch never shows an off state here.
                            if (!switchState) switchState = true
                            // The turn-on action runs on every toggle, whichever value the switch
                            // reported.
                            turnOnNotifications()
                        }
                    )
                }

                else -> {}
            }
        }
    }
}

/**
 * Holds no state of its own: the checked value comes from the caller and each toggle is handed
 * back through onCheckedChange, so the caller must update enabled for the switch to move.
 */
@Composable
fun NotificationSwitch(
    enabled: Boolean,
    available: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        StyledText(text = stringResource(id = com.zalbetia.mobile.vf.R.string.notifications))

        Switch(
            checked = enabled,
            onCheckedChange = onCheckedChange,
            modifier = Modifier
                .testTag("switch:Notifications")
                .semantics { testTag = "switch:Notifications" },
            enabled = available
        )

    }
}

// Opens the system notification settings for this app.
private fun startAppSettingsIntent(context: Context) {
    val intent = Intent()
    when {
        // On API 26 and later, this opens the per-app notification settings page, naming the app
        // through the package extra.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android 9, starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and LocalContext is not guaranteed to be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        else -> {
            // Older releases fall back to the app details settings screen, addressed by a package URI.
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            // The package name and uid also travel as plain extras alongside the package URI.
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }
    }

    // If no activity on the device resolves this intent, startActivity throws
    // ActivityNotFoundException, and nothing here catches it.
    context.startActivity(intent)

}

/*
 * Lays out the side menu inside a constrained box: account settings at the top, then the apps
 * screen filling the leftover height, then a tabs panel shown only when apps is non-empty. Image
 * size and padding come from the box's maxWidth and the device orientation. The callbacks passed
 * down are small wrapper objects that either navigate or launch coroutines in the supplied scope.
 */
package app.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.auth.AppSession
import app.auth.ApplicationTab
import app.auth.BooleanStateProvider
import app.auth.CipherKeyProvider
import app.auth.Role
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.UserFlows
import app.bridge.isLandscape
import androidx.compose.material.DrawerState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BoxWithConstraintsScope.MenuBoxContent(
    appSession: AppSession,
    cipherKeyProvider: CipherKeyProvider,
    booleanStateProvider: BooleanStateProvider,
    sessionState: SessionStateSource,
    apps: List<ApplicationTab>,
    session: ObservableSession,
    userFlows: UserFlows,
    roleState: State<Role>,
    navigator: NavController,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    // 40dp in landscape, 54dp when at least 600dp wide, else 20dp
    val isLandscape = isLandscape(LocalConfiguration.current)
    // Landscape is checked first, so a 700dp-wide landscape box gets 40dp rather than 54dp.
    val imageSize = when {
        isLandscape -> 40.dp
        maxWidth >= 600.dp -> 54.dp
        else -> 20.dp
    }
    // Padding depends only on width, so a 700dp landscape box pairs 40dp padding with a 40dp
    // image.
    val horizontalPadding = if (maxWidth >= 600.dp) 40.dp else 20.dp

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reading roleState through the delegate here makes recomposition follow role changes.
        val role by roleState
        AccountSettings(appSession, role, cipherKeyProvider, booleanStateProvider, horizontalPadding, imageSize)

        // weight(1f) gives the apps screen all the height left after account settings and the
        // optional tabs panel.
        AppsScreen(
            sessionState,
            appSession,
            Modifier.weight(1f),
            imageSize,
            ApplicationsAction(navigator)
        )

        if (apps.isNotEmpty()) {
            // The reorder callback only closes the drawer.
            TabsPanel(
                tabs = apps,
                user = appSession,
                onTabSelected = ItemSelectedHandler(scope, sessionState),
                session = session,
                debugSettings = userFlows,
                onReorderTabs = ItemDismissHandler(scope, drawerState)
            )
        }
    }
}

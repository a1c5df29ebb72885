/*
 * Builds the home screen shown in a navigation drawer: a scaffold with a notification button, an
 * account summary, a strip of quick tabs and a grid of recent applications. HomeScreen reads the
 * session role and the tab order once and passes them down to AccountSettings, TabsPanel and
 * AppsScreen, which each collect their own flows as Compose state and recompose when those flows
 * emit. Tapping a tab, the reorder button or the customization arrow only launches a coroutine
 * that closes the drawer. Tapping a recent app instead calls the source's selectApplication from a
 * coroutine. RecentAppsSection lays ActionCards in a two- or three-column grid, or shows an
 * illustration with two texts when no app is recent.
 */
package app.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.DrawerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.zalbetia.mobile.vf.R
import com.zalbetia.notifications.Notifications
import com.nordebex.views.VerticalPosition
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle
import kotlinx.coroutines.launch
import app.auth.AppSession
import app.auth.GroupApplication
import app.auth.ApplicationGroup
import app.auth.ApplicationTab
import app.auth.BooleanStateProvider
import app.auth.CipherKeyProvider
import app.auth.AppSelection
import app.auth.Role
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.StringResource
import app.auth.UserFlows
import app.theme.LocalThemeConfig
import app.theme.toColor
import app.bridge.isLandscape

/**
 * Entry composable for the drawer content. The caller owns drawerState, and this function only
 * ever closes it, from coroutines started in a scope tied to this composition, so they are
 * cancelled if the screen leaves composition.
 */
@Composable
fun HomeScreen(
    navController: NavHostController,
    applicationGroupCollection: SessionStateSource,
    application: GroupApplication,
    user: AppSession,
    locale: CipherKeyProvider,
    notifierRegistration: BooleanStateProvider,
    drawerState: DrawerState,
    session: ObservableSession,
    debugSettings: UserFlows
) {
    // drawerState.close() is a suspend function, so the click handlers and the back handler need a
    // scope that outlives a single recomposition.
    val coroutineScope = rememberCoroutineScope()
    // Back closes the drawer while it is open
    BackHandler(enabled = drawerState.isOpen) {
        coroutineScope.launch { drawerState.close() }
    }
    // Role and tab order are collected as state, so a new value recomposes the screen and
    // invalidates the remembered tab list below.
    val role by user.currentRoleFlow.asState()
    val applicationIdsByRole by applicationGroupCollection.observeApplicationTabOrder().asState()
    // applicationIdsByRole serves only as a key, so the list is rebuilt when that mapping changes
    // even though getApplicationTabs is not passed it.
    val applicationTabs = remember(applicationIdsByRole, application, role) {
        // Runs only when one of the three keys changes, not on every recomposition.
        applicationGroupCollection.getApplicationTabs(application, role)
    }
    // Skips the first tab and keeps at most the next four. Six tabs [A,B,C,D,E,F] give [B,C,D,E],
    // two tabs give [B], and a single tab gives an empty row.
    val tabs = remember(applicationTabs) { applicationTabs.drop(1).take(4) }
    // Only this status picks the toolbar icon; whether the notifier is registered is not
    // considered here.
    val notificationPermission by user.notificationStatusFlow.asState()
    ScaffoldScreen(
        title = StringResource(R.string.menu),
        buttons = {
            IconButton(onClick = { navController.navigate("NotificationView") }) {
                Icon(
                    imageVector = if (notificationPermission == Notifications.PermissionStatus.Enabled) {
                        Icons.Default.Notifications
                    } else {
                        Icons.Default.Warning
                    },
                    contentDescription = null
                )
            }
        }
    ) {
        BoxWithConstraints {
            Column {
                AccountSettings(user, role, locale, notifierRegistration)
                // The tab passed to onTabSelected is ignored here; both callbacks only close the
                // drawer.
                TabsPanel(
                    tabs = tabs,
                    user = user,
                    onTabSelected = { coroutineScope.launch { drawerState.close() } },
                    session = session,
                    debugSettings = debugSettings,
                    onReorderTabs = { coroutineScope.launch { drawerState.close() } }
                )
                AppsScreen(
                    applicationGroupCollection = applicationGroupCollection,
                    user = user,
                    onOpenCustomization = { coroutineScope.launch { drawerState.close() } }
                )
            }
        }
    }
}

/**
 * Draws one quick tab as a fixed 70dp square. requiredSize keeps that size even when the parent
 * offers less room, and the 6dp side padding is the spacing that TabsPanel's content padding
 * accounts for.
 */
@Composable
internal fun tabButton(
    tab: ApplicationTab,
    user: AppSession,
    debugSettings: UserFlows,
    onTabSelected: (ApplicationTab) -> Unit,
) {
    // Takes the border from the theme's structural line colour, so it follows theme changes on
    // recomposition.
    val borderColor = LocalThemeConfig.current.colors.structural.line.toColor()
    TextButton(
        onClick = { onTabSelected(tab) },
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .requiredSize(70.dp),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, borderColor),
        colors = ButtonDefaults.textButtonColors(contentColor = Color.Unspecified),
        contentPadding = PaddingValues(horizontal = 4.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The tab icon is wrapped in a badge whose state comes from rememberTabBadge for this
            // tab and session.
            TabBadgedBox(rememberTabBadge(tab, false, user, debugSettings, true)) {
                TabIcon(tab)
            }
            // The label is cut to one ellipsized line because the button width is fixed at 70dp.
            StyledText(
                tab.label.resolveStringComposable(),
                modifier = Modifier.fillMaxWidth(),
                typography = TypographyStyle.Tab,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Shows a header row with a title and a reorder button, then a horizontally scrolling row of
 * tabButtons. The background is the theme container colour at 70% opacity. The edge fades reuse
 * that exact colour, so the fades blend into the panel instead of showing as bands.
 */
@Composable
fun TabsPanel(
    tabs: List<ApplicationTab>,
    user: AppSession,
    onTabSelected: (ApplicationTab) -> Unit,
    session: ObservableSession,
    debugSettings: UserFlows,
    horizontalPadding: Dp = 20.dp,
    onReorderTabs: () -> Unit
) {
    val backgroundColor = LocalThemeConfig.current.colors.structural.container.toColor()
        .copy(alpha = 0.7f)
    Column(
        modifier = Modifier.background(backgroundColor)
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            StyledText(StringResource(R.string.more_navigation).resolveStringComposable(), typography = TypographyStyle.HeaderL)
            // The weighted spacer takes all free width, which pushes the reorder button to the end
            // of the row.
            Spacer(Modifier.weight(1f))
            // Where the reorder button sits, so the onboarding callout can point at it
            var reorderButtonAnchor by remember { mutableStateOf(IntOffset.Zero) }
            // The callout shows for as long as the observed reorderTabsButton flag is false.
            // Dismissing calls updateTutorialCallouts, and the popup goes away once the flag
            // observed here becomes true.
            val reorderTabsShown = session.observeTutorialCallouts().asState().value.reorderTabsButton
            if (!reorderTabsShown) {
                // On the first composition the offset is still IntOffset.Zero; it moves to the
                // button once the layout callback below has stored the real anchor.
                showMessagePopup(
                    popupAlignment = VerticalPosition.Top,
                    onDismiss = { session.updateTutorialCallouts(true, true) },
                    offset = reorderButtonAnchor,
                    message = stringResource(R.string.onboard_reorder_tabs_button)
                )
            }
            TextButton(
                onClick = onReorderTabs,
                modifier = Modifier.onGloballyPositioned {
                    // Runs after every layout pass that places the button. Writing the state
                    // recomposes the popup at the new position.
                    reorderButtonAnchor = calculatePopupPosition(it, VerticalPosition.Top)
                }
            ) {
                Icon(Icons.Default.Edit, contentDescription = null)
            }
        }
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .paddingHorizontalVertical(vertical = SpacerSize.M)
                // Fade the row out at both edges
                .drawWithContent {
                    drawContent()
                    // Drawn after drawContent, so it covers the tabs. It fades from the opaque
                    // background at x = 0 to transparent at 12dp.
                    drawRect(
                        brush = Brush.horizontalGradient(
                            0f to backgroundColor,
                            1f to Color.Transparent,
                            endX = 12.dp.toPx()
                        )
                    )
                    // Mirror of the left fade: it starts 12dp before the right edge and ends fully
                    // opaque at size.width.
                    drawRect(
                        brush = Brush.horizontalGradient(
                            0f to Color.Transparent,
                            1f to backgroundColor,
                            startX = size.width - 12.dp.toPx()
                        )
                    )
                },
            contentPadding = PaddingValues(horizontal = horizontalPadding - 6.dp)
        ) {
            // No key is given, so items are identified by their position in the list.
            items(tabs) { tab ->
                tabButton(tab, user, debugSettings, onTabSelected)
            }
        }
    }
}

/**
 * A 95dp-tall clickable card showing the group's icon, tinted with the group's own colours, above
 * the app label on one line. The border is absent unless one is passed. The onClick overload of
 * Card needs the ExperimentalMaterialApi opt-in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ActionCard(
    group: ApplicationGroup,
    app: GroupApplication,
    border: BorderStroke? = null,
    onTabClick: () -> Unit
) {
    Card(
        onClick = onTabClick,
        modifier = Modifier
            .height(95.dp)
            .padded(all = SpacerSize.XS),
        shape = RoundedCornerShape(18.dp),
        backgroundColor = MaterialTheme.colors.onBackground,
        border = border,
        elevation = 4.dp
    ) {
        Column(
            modifier = Modifier
                .paddingHorizontalVertical(horizontal = SpacerSize.M)
                .paddingEdges(top = SpacerSize.M, bottom = SpacerSize.S),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ApplicationIcon(group.icon, group.groupTint(), group.groupBackground())
            verticalSpacer(SpacerSize.XXS)
            StyledText(
                app.label.resolveStringComposable(),
                typography = TypographyStyle.HeaderXS,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Adds a 3dp border in the theme secondary colour and passes an empty click lambda, so tapping
 * this card does nothing.
 */
@Composable
internal fun HighlightedActionCard(group: ApplicationGroup, app: GroupApplication) {
    ActionCard(group, app, BorderStroke(3.dp, MaterialTheme.colors.secondary)) {}
}

/**
 * Connects the session to RecentAppsSection. The recent list is fetched once per role and is not
 * reloaded while the role stays the same. The selection uses user.currentRole, read at tap time,
 * rather than the collected role.
 */
@Composable
internal fun AppsScreen(
    applicationGroupCollection: SessionStateSource,
    user: AppSession,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 20.dp,
    onOpenCustomization: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val role by user.currentRoleFlow.asState()
    val currentGroup by applicationGroupCollection.observeSelectedApplicationGroup().asState()
    val recentApplications = remember(role) { applicationGroupCollection.getRecentApplications(role) }
    RecentAppsSection(
        currentGroup,
        recentApplications,
        onOpenCustomization,
        modifier,
        horizontalPadding
    ) { (group, app, tab) ->
        coroutineScope.launch { applicationGroupCollection.selectApplication(group, app, tab, user.currentRole) }
    }
}

/**
 * Chooses between two layouts. With at least one recent app it shows a titled grid; with none it
 * shows a centered illustration and two lines of text.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun RecentAppsSection(
    currentGroup: ApplicationGroup?,
    recentApplications: List<AppSelection>,
    onOpenCustomization: () -> Unit,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 20.dp,
    onTabClick: (AppSelection) -> Unit
) {
    if (recentApplications.isNotEmpty()) {
        Column(
            modifier = modifier.padding(horizontal = horizontalPadding)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                StyledText(StringResource(R.string.recent_applications).resolveStringComposable(), typography = TypographyStyle.HeaderL)
                TextButton(onClick = onOpenCustomization) {
                    Icon(Icons.Default.ArrowForward, contentDescription = null)
                }
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (isLandscape(LocalConfiguration.current)) 3 else 2),
                contentPadding = PaddingValues(bottom = 12.dp)
            ) {
                // The first grid cell always holds the current group's icon, or stays empty when
                // no group is selected, so app cards start in the second cell. With two columns
                // and three apps: the icon and app1, then app2 and app3.
                item {
                    currentGroup?.run { ApplicationIcon(icon, groupTint(), groupBackground()) }
                }
                items(recentApplications) { recentApplication ->
                    val (group, app) = recentApplication
                    ActionCard(group, app) { onTabClick(recentApplication) }
                }
            }
        }
    } else {
        // The caller's modifier is appended after this column's own width and padding, unlike the
        // grid branch, where padding is applied on top of it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .paddingHorizontalVertical(vertical = SpacerSize.XXL)
                .then(modifier),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight with fill = false lets the image shrink so the texts below keep their room,
            // without stretching the image to fill the space.
            Image(
                painter = painterResource(R.drawable.spot_app_switcher),
                contentDescription = null,
                modifier = Modifier.weight(1f, fill = false),
                contentScale = ContentScale.Fit
            )
            verticalSpacer(SpacerSize.XXL)
            StyledText(StringResource(R.string.empty_applications_title).resolveStringComposable(), typography = TypographyStyle.HeaderL)
            verticalSpacer(SpacerSize.S)
            StyledText(StringResource(R.string.empty_applications_subtitle).resolveStringComposable(), typography = TypographyStyle.BodyS)
        }
    }
}

/**
 * Shows an icon, the full name, the sign-in name, a divider, and then labels and values for role,
 * notifications and language. Each value is collected from its own flow, so only its section
 * recomposes when it changes.
 */
@Composable
internal fun AccountSettings(
    user: AppSession,
    role: Role,
    locale: CipherKeyProvider,
    notifierRegistration: BooleanStateProvider,
    topPadding: Dp = 20.dp,
    horizontalPadding: Dp = 20.dp
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding)
            .padding(top = topPadding)
    ) {
        Icon(
            painter = painterResource(R.drawable.alchemy_usericon),
            contentDescription = null,
            modifier = Modifier
                .paddingEdges(end = SpacerSize.XS)
                .size(36.dp),
            tint = MaterialTheme.colors.secondary
        )
        Column {
            val firstName by user.firstnameFlow.asState()
            val lastName by user.lastnameFlow.asState()
            // trim drops the stray space when one name part is empty: "Ann" plus "" becomes "Ann",
            // not "Ann ".
            StyledText("$firstName $lastName".trim(), typography = TypographyStyle.HeaderM)
            StyledText(user.signInName.observeAsState().value, typography = TypographyStyle.HeaderXS)
            Divider(modifier = Modifier.paddingHorizontalVertical(vertical = SpacerSize.M))
            // Labels and their values sit in two side-by-side columns
            Row {
                Column(
                    modifier = Modifier.widthIn(min = 100.dp)
                ) {
                    // The order of these three labels must match the order of the three values in
                    // the next column, since rows line up only by position.
                    arrayOf(R.string.user_role, R.string.notifications, R.string.language).forEach { label ->
                        StyledText(
                            StringResource(label).resolveStringComposable() + ":",
                            typography = TypographyStyle.CaptionM,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                Column {
                    // The role is shown as its name value, not through a string resource.
                    StyledText(
                        role.name,
                        typography = TypographyStyle.CaptionM,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    val notificationPermission by user.notificationStatusFlow.asState()
                    val isRegistered by notifierRegistration.observeEnabled().asState()
                    // Notifications count as on only with the permission granted and the notifier registered
                    val notificationsOn by remember {
                        derivedStateOf {
                            notificationPermission == Notifications.PermissionStatus.Enabled && isRegistered
                        }
                    }
                    StyledText(
                        StringResource(if (notificationsOn) R.string.on else R.string.off).resolveStringComposable(),
                        typography = TypographyStyle.CaptionM,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // The language is shown by its name value, like the role above.
                    val language by locale.observeLanguage().asState()
                    StyledText(
                        language.name,
                        typography = TypographyStyle.CaptionM,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

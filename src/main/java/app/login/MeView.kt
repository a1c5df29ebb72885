/*
 * Renders the account settings screen: a user card followed by sections for roles, tab ordering,
 * app settings and help. MeView holds the screen-level state, which is drawer back handling, the
 * feedback-form request flag and the logout dialog state. It passes plain callbacks down to
 * SettingsScreen, which reads observed session, config and flag values to decide which rows appear
 * and which are enabled. Every row is drawn by SettingsEntry, either directly or through
 * SettingsItem, which adds dimming and disabling. The feedback form runs as a loop: a row click
 * sets the request flag, rememberDigitalState collects form states, and the Dismissed or Error
 * branches clear the flag again.
 */
package app.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.DrawerState
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.auth.ActionSource
import app.auth.Label
import app.auth.LocaleSession
import app.auth.ObservableSession
import app.auth.StringResource
import app.auth.AppSession
import app.auth.BooleanStateProvider
import app.auth.AppConfig
import app.auth.SessionStateSource
import app.auth.WebViewStateProvider
import app.login2.LogoutDialog
import app.login2.ContentWithLoadingOverlay
import app.login2.rememberLogoutState
import app.theme.LocalThemeConfig
import app.theme.toColor
import app.util.capitalizeWords
import com.nordebex.BuildConfig
import com.zalbetia.mobile.vf.R
import com.nordebex.util.Availability
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle
import crashreport.FormState
import crashreport.MDHandler
import kotlinx.coroutines.launch

/**
 * Shows the brand-tinted user icon, the full name and the company name, stacked and centred.
 */
@Composable
fun UserCard(user: AppSession) {
    val firstName = user.firstnameFlow.asState()
    val lastName = user.lastnameFlow.asState()
    // First and last name are joined with a space and trimmed, so an empty last name gives "Ana"
    // rather than "Ana " with a trailing space.
    val fullName = (firstName.value + " " + lastName.value).trim()
    val title = user.companyNameFlow.asState()

    Column(
        modifier = Modifier.fillMaxWidth().paddingHorizontalVertical(vertical = SpacerSize.M),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(id = R.drawable.alchemy_usericon),
            contentDescription = null,
            modifier = Modifier.size(36.dp),
            tint = LocalThemeConfig.current.palette.content.brand.toColor()
        )
        verticalSpacer(SpacerSize.XXS)
        StyledText(
            text = fullName,
            typography = TypographyStyle.BodyL
        )
        StyledText(
            text = title.value,
            typography = TypographyStyle.BodyM
        )
    }
}

/**
 * Owns the state that outlives a single row: the feedback request flag and the logout dialog
 * state. Navigation and the coroutine scope stay here, and SettingsScreen only receives callbacks.
 */
@Composable
fun MeView(
    navController: NavController,
    session: ObservableSession,
    user: AppSession,
    locale: LocaleSession,
    mobileConfig: WebViewStateProvider,
    featureFlags: ActionSource,
    applicationGroupCollection: SessionStateSource,
    notifierRegistration: BooleanStateProvider,
    drawerState: DrawerState
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // While the drawer is open, back closes it instead of leaving the screen
    BackHandler(enabled = drawerState.isOpen) {
        scope.launch {
            drawerState.close()
        }
    }

    // This flag is the key for rememberDigitalState, so each change restarts the form producer.
    // The Dismissed and Error branches below are the only places that set it back to false.
    val formRequested = remember { mutableStateOf(false) }

    val digitalState = rememberDigitalState(enabled = formRequested.value)
    // The state is read once so that the when branches below all test the same value.
    val digitalStateVal = digitalState.value

    when (digitalStateVal) {
        // The write happens inside LaunchedEffect so it runs after composition rather than during
        // it. Setting the flag to false restarts the producer, which emits NotShown and removes
        // this branch.
        FormState.Dismissed -> {
            LaunchedEffect(Unit) {
                formRequested.value = false
            }
        }
        // The dialog has no buttons or title, so only a dismiss request (back or an outside tap)
        // clears the flag and resets the form state to NotShown.
        FormState.Error -> {
            AlertDialog(
                onDismissRequest = {
                    formRequested.value = false
                },
                confirmButton = {},
                dismissButton = {},
                title = {}
            )
        }
        else -> {}
    }

    // The callback launches logOut on the screen's coroutine scope, so the suspending work is
    // cancelled if MeView leaves composition.
    val logoutState = rememberLogoutState {
        scope.launch {
            session.logOut(user, applicationGroupCollection, context)
        }
    }

    LogoutDialog(state = logoutState)

    // Busy while logging out or while the feedback form is in use
    ContentWithLoadingOverlay(logoutState.isInProgress || digitalState.value != FormState.NotShown) {
        ScaffoldScreen(title = StringResource(R.string.settings), elevation = Dp.Hairline) {
            Column {
                UserCard(user = user)
                SettingsScreen(
                    session = session,
                    user = user,
                    locale = locale,
                    mobileConfig = mobileConfig,
                    featureFlags = featureFlags,
                    applicationGroupCollection = applicationGroupCollection,
                    notifierRegistration = notifierRegistration,
                    showDebugSettings = BuildConfig.DEBUG,
                    onReorderTabs = { navController.navigate("reorderTabs") },
                    onOpenFeedbackForm = { formRequested.value = true },
                    onLogOut = { logoutState.show() },
                    onPinToggled = { enabled ->
                        scope.launch {
                            session.setPinEnabled(enabled)
                        }
                    },
                    navigateTo = { route -> navController.navigate(route) }
                )
            }
        }
    }
}

/**
 * Wraps SettingsEntry, and when enabled is false it passes a null click handler so the row cannot
 * be tapped at all.
 */
@Composable
fun SettingsItem(
    id: String,
    label: String,
    enabled: Boolean = true,
    content: (@Composable RowScope.() -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    // Disabled items are drawn with the disabled alpha and lose their click action
    CompositionLocalProvider(
        LocalContentAlpha provides if (enabled) LocalContentAlpha.current else ContentAlpha.disabled
    ) {
        SettingsEntry(
            id = id,
            label = label,
            content = { content?.invoke(this) },
            onClick = if (enabled) onClick else null
        )
    }
}

/**
 * The clickable modifier is added only when onClick is non-null, so rows without an action get no
 * click handling or ripple.
 */
@Composable
fun SettingsEntry(
    id: String,
    label: String,
    content: (@Composable RowScope.() -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    Row(
        modifier = (if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The test tag and the content description both use "title:$id", so UI tests can find a
        // row's label by its id.
        StyledText(
            text = label.capitalizeWords(),
            modifier = Modifier
                .testTag("title:$id")
                .semantics { contentDescription = "title:$id" }
        )
        // Trailing content sits in its own vertically centred row, and SpaceBetween in the outer
        // row pushes it to the far end.
        if (content != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                content()
            }
        }
    }
}

/**
 * Builds the scrollable list of sections. Row visibility depends on the observed flags and sizes
 * below, and the roles, notifications and language rows are disabled while the network is
 * unavailable.
 */
@Composable
fun SettingsScreen(
    session: ObservableSession,
    user: AppSession,
    locale: LocaleSession,
    mobileConfig: WebViewStateProvider,
    featureFlags: ActionSource,
    applicationGroupCollection: SessionStateSource,
    notifierRegistration: BooleanStateProvider,
    showDebugSettings: Boolean,
    onReorderTabs: () -> Unit,
    onOpenFeedbackForm: () -> Unit,
    onLogOut: () -> Unit,
    onPinToggled: (Boolean) -> Unit,
    navigateTo: (String) -> Unit
) {
    // Computed once per composition lifetime; for example, version name 1.2 with code 45 gives
    // "1.2 (45)".
    val version = remember { "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})" }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val isMM3Enabled = mobileConfig.stateFlow().asState().value.isMM3Enabled
    val feedbackEnabled = featureFlags.asStateFlow().asState().value.enableMMFeedbackScreen
    val localCredentials = session.observeLocalCredentials().asState()
    val userGroups = applicationGroupCollection.observeSelectedApplicationGroup().asState()
    // Any availability value other than Unavailable counts as connected.
    val isConnected = session.getNetworkState().asState().value != Availability.Unavailable
    val dividerColor = LocalThemeConfig.current.palette.border.subtle.toColor()
    val backgroundColor = LocalThemeConfig.current.palette.surface.secondary.base.toColor()

    Column(
        modifier = Modifier
            .background(backgroundColor)
            .verticalScroll(rememberScrollState())
    ) {
        SettingsSection(
            icon = R.drawable.alchemy_useradminicon,
            label = StringResource(R.string.user_roles)
        ) {
            val currentRole = user.currentRoleFlow.asState().value
            // Switching roles is only offered when there is more than one
            val onRolesClick: (() -> Unit)? = if (user.roles.size > 1) ({ navigateTo("UserRoles") }) else null
            SettingsItem(
                id = "roles",
                label = currentRole.name,
                enabled = isConnected,
                onClick = onRolesClick
            )
        }

        // A selected application group must be present here, because the non-null assertion throws
        // if the observed value is null.
        val applicationGroup = userGroups.value!!
        // Reordering is offered only with more than two tabs; three tabs show the section, two
        // tabs hide it.
        if (applicationGroup.tabs.size > 2) {
            Divider(color = dividerColor)
            SettingsSection(
                icon = R.drawable.alchemy_listicon,
                label = StringResource(R.string.tabs)
            ) {
                SettingsItem(
                    id = "reorderTabs",
                    label = StringResource(R.string.reorder).resolveStringComposable(),
                    onClick = onReorderTabs
                )
            }
        }

        Divider(color = dividerColor)
        SettingsSection(
            icon = R.drawable.alchemy_settingsicon,
            label = StringResource(R.string.settings)
        ) {
            // The switch has a null onCheckedChange, so it only displays the registration state;
            // tapping the row opens the notification view instead.
            SettingsItem(
                id = "notifications",
                label = stringResource(R.string.zalbetia_notifications),
                enabled = isConnected,
                content = {
                    Switch(checked = notifierRegistration.observeEnabled().asState().value, onCheckedChange = null)
                },
                onClick = { navigateTo("NotificationView") }
            )
            Divider(color = dividerColor)

            // The PIN row and its divider share this condition, so hiding the row leaves no double
            // divider.
            if (localCredentials.value.isEnabled()) {
                SettingsItem(
                    id = "pin",
                    label = stringResource(R.string.biometrics_label),
                    content = {
                        Switch(
                            checked = localCredentials.value.hasPin(),
                            onCheckedChange = onPinToggled
                        )
                    }
                )
                Divider(color = dividerColor)
            }

            SettingsItem(
                id = "language",
                label = stringResource(R.string.language),
                enabled = isConnected,
                content = { StyledText(text = locale.language?.name.orEmpty()) },
                onClick = { navigateTo("LanguageView") }
            )

            // showDebugSettings is BuildConfig.DEBUG when called from MeView, so this row appears
            // only in debug builds.
            if (showDebugSettings) {
                Divider(color = dividerColor)
                SettingsItem(
                    id = "debugSettings",
                    label = "Debug Settings & Admin Tools",
                    onClick = { navigateTo("DebugSettings") }
                )
            }
        }

        Divider(color = dividerColor)
        SettingsSection(
            icon = R.drawable.alchemy_helpicon,
            label = StringResource(R.string.help_support)
        ) {
            if (feedbackEnabled) {
                SettingsItem(
                    id = "feedback",
                    label = stringResource(R.string.share_feedback),
                    onClick = onOpenFeedbackForm
                )
                Divider(color = dividerColor)
            }

            // The contact support row is shown only when the isMM3Enabled flag is false.
            if (!isMM3Enabled) {
                // These rows use SettingsEntry directly, so they are never dimmed or disabled
                // while offline.
                SettingsEntry(
                    id = "help",
                    label = stringResource(R.string.contact_support),
                    onClick = { navigateTo("HelpView") }
                )
                Divider(color = dividerColor)
            }

            SettingsEntry(
                id = "privacyPolicy",
                label = stringResource(R.string.privacy_policy),
                onClick = { openPrivacyPolicy(context) }
            )
            Divider(color = dividerColor)

            SettingsEntry(
                id = "logOut",
                label = stringResource(R.string.log_out),
                onClick = onLogOut
            )
            Divider(color = dividerColor)

            // The version row has no onClick, so it is display-only.
            SettingsEntry(
                id = "appVersion",
                label = stringResource(R.string.zalbetia_version),
                content = { StyledText(text = version) }
            )
        }
    }
}

/**
 * Draws a header row with a 16dp icon and a capitalized label, both in the primary content colour.
 * A divider follows, then the items on the Material surface colour.
 */
@Composable
fun SettingsSection(
    icon: Int,
    label: Label,
    items: @Composable ColumnScope.() -> Unit
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .paddingHorizontalVertical(horizontal = SpacerSize.M)
                .paddingEdges(top = SpacerSize.M, bottom = SpacerSize.XS),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val headerColor = LocalThemeConfig.current.palette.content.primary.toColor()
            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = headerColor
            )
            horizontalSpacer(SpacerSize.XS)
            StyledText(
                text = label.resolveStringComposable().capitalizeWords(),
                typography = TypographyStyle.HeaderL,
                color = headerColor
            )
        }
        Divider(color = LocalThemeConfig.current.palette.border.subtle.toColor())
        Column(modifier = Modifier.background(MaterialTheme.colors.surface)) {
            items()
        }
    }
}

/**
 * produceState is keyed on enabled, so each change cancels the running producer and starts a new
 * one. While enabled, every FormState emitted by showForm becomes the value; when disabled, the
 * value drops to NotShown. For example, a tap sets the flag to true and states stream in, then
 * Dismissed makes MeView clear the flag, which restarts the producer, which emits NotShown and
 * removes the loading overlay.
 */
@Composable
fun rememberDigitalState(enabled: Boolean): State<FormState> {
    return produceState(initialValue = FormState.NotShown, enabled) {
        if (enabled) {
            // The form id is read from the environment config each time the producer starts.
            val formKey = AppConfig.shared.storage.env.digitalFeedbackFormId
            MDHandler.shared.showForm(formKey)
                .collect { formState ->
                    value = formState
                }
        } else {
            value = FormState.NotShown
        }
    }
}

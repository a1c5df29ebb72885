/*
 * Renders a screen that lets the user switch the active application, with applications grouped
 * into collapsible sections. ApplicationSwitcherView takes the groups and the current selection
 * from the session state source and renders ApplicationList, which builds one
 * ApplicationGroupContent per group. When the user taps an application other than the current one,
 * a coroutine first reports the action and then calls onApplicationTapped. That call flips the
 * shared isLoading flag around the repository switch, and the same flag drives both the loading
 * overlay and the back-button block. ApplicationIcon and the groupBackground and groupTint helpers
 * give each group fixed colours based on its program category.
 */
package app.login

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.nordebex.core.ProgramCategory
import com.nordebex.core.UserAction
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle
import com.zalbetia.mobile.vf.R
import kotlinx.coroutines.launch
import app.auth.ApplicationGroup
import app.auth.AppRepository
import app.auth.IconSource
import app.auth.SessionStateSource
import app.auth.StringResource
import app.auth.GroupApplication
import app.auth.UserSession
import app.auth.reportActivity
import app.login2.ContentWithLoadingOverlay
import app.logging.AppLogger
import app.theme.LocalThemeConfig
import app.theme.toColor

// ─────────────────────────────────────────────────────────────────────────────
//  1. Top-level composable
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun ApplicationSwitcherView(
    applicationGroupCollection: SessionStateSource,
    user: UserSession,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The selection is read once, on first composition, and kept by remember with no key, so later
    // changes in the source do not move the highlight. The !! throws if the source has no selected
    // application when the screen first composes.
    val selectedApplication = remember { applicationGroupCollection.selectedApplication!! }
    // This flag is shared by the overlay, the BackHandler and the callback given to
    // onApplicationTapped, which sets it to true before the switch and to false after it.
    var isLoading by remember { mutableStateOf(false) }

    // Back navigation is swallowed while a switch is in progress
    BackHandler(enabled = isLoading) {}
    TitledScreen(
        title = StringResource(R.string.applications)
    ) {
        ContentWithLoadingOverlay(isLoading) {
            // This lambda only runs for applications other than the current selection, because
            // ApplicationList filters out taps on the selected one. The launched coroutine belongs
            // to rememberCoroutineScope, so it is cancelled if this composable leaves the
            // composition.
            ApplicationList(applicationGroupCollection.applicationGroups, selectedApplication) { group, app ->
                scope.launch {
                    // Report the switch action before applying it
                    reportActivity(
                        user,
                        applicationGroupCollection,
                        UserAction.ApplicationSwitch.label,
                        context
                    )

                    // If the application has no tabs, onApplicationTapped returns without calling
                    // the callback, and isLoading stays false.
                    onApplicationTapped(app, group, applicationGroupCollection, user) { loading ->
                        isLoading = loading
                    }
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  3. Application list — renders one composable per group
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Renders the full list of application groups.
 *
 * Single-application groups render as a flat row without any chevron indicator.
 * Multi-application groups render with an expand chevron and animate in their
 * applications below the group header when tapped.
 *
 * Multi-application groups start collapsed, except the group containing
 * [selected], which starts expanded.
 *
 * @param groups         All groups to show.
 * @param selected       The user's currently active application.
 * @param onApplicationSelected Called when the user taps an application other
 *                                  than [selected].
 */
@Composable
private fun ApplicationList(
    groups: List<ApplicationGroup>,
    selected: GroupApplication,
    onApplicationSelected: (ApplicationGroup, GroupApplication) -> Unit,
) {
    // Each group is keyed by its id, so its remembered expanded state stays with that group when
    // the list reorders. LazyColumn requires these ids to be unique.
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        items(
            count = groups.size,
            key = { index -> groups[index].id }
        ) { index ->
            val group = groups[index]
            // The equality check makes a tap on the already selected application do nothing.
            ApplicationGroupContent(group, selected) { app ->
                if (app != selected) onApplicationSelected(group, app)
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  6. Group content layout
//     Multi-app groups: header toggles the list of applications and shows a chevron.
//     Single-app groups: header selects the group's only application.
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun ApplicationGroupContent(
    group: ApplicationGroup,
    selected: GroupApplication,
    onSelectionChanged: (GroupApplication) -> Unit,
) {
    // Both the header and the title call first() on the group's applications, so a group must
    // contain at least one application.
    val hasMultiple = group.applications.size > 1
    // The initial value is computed only once, because remember has no key. For example, a
    // three-app group holding the selected app starts expanded, while a single-app group never
    // expands even when it holds the selection.
    var expanded by remember {
        mutableStateOf(
            // Expand the group by default if it contains the currently selected application.
            hasMultiple && selected in group.applications
        )
    }

    // Each group renders a hairline divider and then a header row. For a single-app group, tapping
    // the header selects that app, and the header gets the group background when that app is
    // selected. For a multi-app group, tapping the header only toggles expansion.
    Column {
        Divider(
            color = LocalThemeConfig.current.palette.neutral.divider.toColor(),
            thickness = Dp.Hairline,
        )

        // ── Header row ────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .clickable { if (hasMultiple) expanded = !expanded else (onSelectionChanged(group.applications.first())) }
                .then(
                    if (!hasMultiple && selected == group.applications.first()) Modifier.background(group.groupBackground())
                    else Modifier
                )
                .padded(SpacerSize.M),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ApplicationIcon(
                icon = group.icon,
                tint = group.groupTint(),
                background = group.groupBackground()
            )

            // A multi-app group shows the group's label, while a single-app group shows its only
            // application's label.
            val title = if (hasMultiple) group.label.resolveStringComposable() else group.applications.first().label.resolveStringComposable()
            StyledText(
                text = title,
                typography = TypographyStyle.ActionM,
                modifier = Modifier.paddingHorizontalVertical(SpacerSize.S),
            )
            // The weighted spacer takes up the remaining width, which pushes the chevron to the
            // end of the row.
            Spacer(modifier = Modifier.weight(1f))
            if (hasMultiple) {
                // The rotation animates between 0 and -180 degrees, so the down arrow turns to
                // point up while the group is expanded.
                val rotation by animateFloatAsState(if (expanded) -180f else 0f)
                Icon(
                    painter = painterResource(R.drawable.alchemy_arrowdownicon),
                    contentDescription = null,
                    modifier = Modifier.graphicsLayer { rotationZ = rotation },
                )
            }

        }

        // Children are indented 60dp at the start so they sit past the header icon. The selected
        // child is highlighted with the group background, and tapping it is ignored upstream.
        if (hasMultiple) {
            AnimatedVisibility(visible = expanded) {
                Column {
                    for (child in group.applications) {
                        StyledText(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (selected == child) Modifier.background(group.groupBackground())
                                    else Modifier
                                )
                                .clickable { onSelectionChanged(child) }
                                .padding(start = 60.dp, end = 20.dp)
                                .padding(vertical = 20.dp),
                            typography = TypographyStyle.BodyM,
                            text = child.label.resolveStringComposable(),
                            textAlign = TextAlign.Start,
                        )
                    }
                }

            }
        }

    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  7. Application icon — tinted icon on a rotated rounded-square background
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun ApplicationIcon(
    icon: IconSource,
    tint: Color,
    background: Color,
) {
    drawIcon(
        icon,
        null,
        Modifier
            .drawBehind {
                // The rounded square is rotated 45 degrees about the centre of the drawn area,
                // which forms a diamond. Because drawBehind comes before the padded modifier, the
                // diamond covers the bounds around the icon and not just the icon itself.
                rotate(45f) {
                    drawRoundRect(color = background, cornerRadius = CornerRadius(10.dp.toPx()))
                }
            }
            .padded(SpacerSize.XS),
        tint
    )
}

// ─────────────────────────────────────────────────────────────────────────────
//  Color helpers — fixed colors per program category
// ─────────────────────────────────────────────────────────────────────────────
fun ApplicationGroup.groupBackground(): Color {
    // The when has no else branch, so every ProgramCategory must appear here for this to compile,
    // and adding a category forces a colour choice. Only ActionPlans gets its own background; the
    // other three categories share the default.
    val defaultColor = 0xFFEAF3FFL
    return when (type) {
        ProgramCategory.ActionPlans -> Color(0xFFEBEBF8L)
        ProgramCategory.Adhoc -> Color(defaultColor)
        ProgramCategory.EmployeePrograms -> Color(defaultColor)
        ProgramCategory.ExperiencePrograms -> Color(defaultColor)
    }
}

fun ApplicationGroup.groupTint(): Color {
    // ActionPlans and Adhoc each get their own tint, while EmployeePrograms and ExperiencePrograms
    // share the default.
    val defaultColor = 0XFF52B1FFL
    return when (type) {
        ProgramCategory.ActionPlans -> Color(0XFF6673D1L)
        ProgramCategory.Adhoc -> Color(0XFF2E77D0L)
        ProgramCategory.EmployeePrograms -> Color(defaultColor)
        ProgramCategory.ExperiencePrograms -> Color(defaultColor)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  8. Switch logic
//
//    • Does nothing when the application has no tab.
//    • Reports loading through [onResult] while the repository switches to
//      the application with its first tab.
//    • Logs whether the switch succeeded.
// ─────────────────────────────────────────────────────────────────────────────

suspend fun onApplicationTapped(
    application: GroupApplication,
    group: ApplicationGroup,
    collection: AppRepository,
    user: UserSession,
    onResult: (Boolean) -> Unit,
) {
    // The switch always opens the application's first tab. An application with no tabs cannot be
    // switched to, and the function returns before reporting any loading.
    val startTab = application.tabs.firstOrNull()
    if (startTab == null) {
        return
    }
    // Loading is reported before the suspending call, so the overlay and the back-button block are
    // active for as long as selectApplication runs.
    onResult.invoke(true)
   // The caller passes a SessionStateSource and a UserSession here, so those types must satisfy
   // AppRepository and UserSession.
   val switchSuccessful = collection.selectApplication(group, application, startTab, user.currentRole)
        // The outcome is only logged. The screen gets no success or failure signal apart from
        // loading ending.
        if (switchSuccessful) {
            AppLogger.logDebug("ApplicationSwitcherView: switched to application ${application.label}")
        } else {
            AppLogger.logWarning("ApplicationSwitcherView: cannot switch to application ${application.label}")

        }
    // This clears the loading state after either outcome of selectApplication, which lets the
    // overlay and the back-button block turn off again.
    onResult.invoke(false)

}

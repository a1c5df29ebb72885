/*
 * Builds screen scaffolding: ScaffoldScreen lays out a Material Scaffold whose top app bar shows
 * the resolved title in the HeaderL style, an optional navigation icon and trailing action
 * buttons, then renders the caller's content below. TitledScreen forwards every argument to
 * ScaffoldScreen and always sets the navigation icon to BackHandlerEffect, which sends clicks to
 * the back-press dispatcher. TitledScreen therefore needs a LocalOnBackPressedDispatcherOwner in
 * the composition.
 */
package app.login

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.nordebex.views.TypographyStyle
import app.auth.Label
import text.toDisplayText

// Navigation icon that forwards clicks to the activity's back dispatcher.
@Composable
internal fun BackHandlerEffect() {
    // checkNotNull throws IllegalStateException with this message when no owner is provided, so
    // the missing owner fails at composition rather than at click time.
    val backDispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current) {
        "No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner"
    }.onBackPressedDispatcher
    // The bound reference calls onBackPressed on the dispatcher captured during this composition,
    // which runs its registered back callbacks.
    IconButton(onClick = backDispatcher::onBackPressed) {
        // A null contentDescription leaves the icon without an accessibility label.
        Icon(Icons.Filled.ArrowBack, contentDescription = null)
    }
}
@Composable
fun TitledScreen(
    title: Label,
    color: Color = MaterialTheme.colors.primarySurface,
    elevation: Dp = AppBarDefaults.TopAppBarElevation,
    buttons: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    // TitledScreen takes no navigationIcon parameter, so callers cannot replace the back button.
    ScaffoldScreen(
        title = title,
        color = color,
        elevation = elevation,
        navigationIcon = { BackHandlerEffect() },
        buttons = buttons,
        content = content
    )
}
@Composable
fun ScaffoldScreen(
    title: Label,
    color: Color = MaterialTheme.colors.primarySurface,
    elevation: Dp = AppBarDefaults.TopAppBarElevation,
    navigationIcon: (@Composable () -> Unit)? = null,
    buttons: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit

) {
    // When navigationIcon is null, TopAppBar draws no navigation slot and the title starts at the
    // bar's edge.
    Scaffold(

        topBar = {
            TopAppBar(
                title = {

                    StyledText(
                        text = toDisplayText(title.resolveStringComposable()),
                        typography = TypographyStyle.HeaderL
                    )
                },
                navigationIcon = navigationIcon,
                actions = buttons,
                backgroundColor = color,
                elevation = elevation
            )
        },

        content = {

            content()
        }
    )
}

/*
 * Builds a sample menu screen from composable lambdas that reference one another: a ScaffoldScreen
 * titled with the menu string, a top-bar icon button holding a badged info icon, and a hello-world
 * body. References sit inside lambda bodies, so they are read when the composables run, not while
 * the object initializes.
 */
package app.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.auth.StringResource
import com.zalbetia.mobile.vf.R

internal object ScreenComposables {
    /**
     * The click handler is empty, so tapping this button does nothing.
     */
    val topBarScreenContent: @Composable RowScope.() -> Unit = {
        IconButton(
            onClick = {},
            content = exclamationContent
        )
    }

    val helloWorldContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            StyledText("Hello world")
        }
    }

    /**
     * Fills the theme background behind the menu screen.
     */
    val surfaceContent: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colors.background,
            content = menuButtonContent
        )
    }

    /**
     * Draws nothing itself; it only runs BackHandlerEffect.
     */
    val iconContent: @Composable () -> Unit = {
        BackHandlerEffect()
    }

    /**
     * Empty RowScope slots that render nothing.
     */
    val emptyScopeContent: @Composable RowScope.() -> Unit = {}
    val emptyRowContent: @Composable RowScope.() -> Unit = {}

    /**
     * The testTag lets UI tests find this icon as backButton.
     */
    val backButtonContent: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.testTag("backButton")
        )
    }

    /**
     * A null contentDescription marks the icon as decorative for accessibility.
     */
    val badgeContent: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null
        )
    }

    /**
     * Shows the info icon with the text "!" through TabBadgedBox.
     */
    val exclamationContent: @Composable () -> Unit = {
        TabBadgedBox("!", badgeContent)
    }

    val menuButtonContent: @Composable () -> Unit = {
        Box {
            ScaffoldScreen(
                title = StringResource(R.string.menu),
                buttons = topBarScreenContent,
                content = helloWorldContent
            )
        }
    }
}

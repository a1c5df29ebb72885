/*
 * Holds composable lambdas for a logout confirmation flow: yes and no labels, a centered
 * confirmation message, and a test button that opens a LogoutDialog. The lambdas nest. divider
 * wraps logoutSection in a full-width Surface, and logoutSection pairs the dialog with a button
 * whose click calls show on the remembered state.
 */
package app.login2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Button
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.login.StyledText
import app.theme.LocalThemeConfig
import app.theme.toColor
import com.zalbetia.mobile.vf.R
import com.nordebex.views.TypographyStyle

object ButtonPreviews {
    /**
     * Only the yes label takes the theme's accent foreground color; the no label keeps
     * StyledText's default color.
     */
    val yesButton: @Composable RowScope.() -> Unit = {
        StyledText(
            text = stringResource(R.string.yes),
            typography = TypographyStyle.ActionM,
            color = LocalThemeConfig.current.palette.foreground.accent.value.toColor(),
        )
    }

    val noButton: @Composable RowScope.() -> Unit = {
        StyledText(
            text = stringResource(R.string.no),
            typography = TypographyStyle.ActionM,
        )
    }

    val logOutText: @Composable () -> Unit = {
        StyledText(
            text = stringResource(R.string.log_out_confirmation),
            typography = TypographyStyle.BodyL,
            textAlign = TextAlign.Center,
        )
    }

    val testLogoutButton: @Composable RowScope.() -> Unit = {
        StyledText("Test Logout")
    }

    val logoutSection: @Composable () -> Unit = {
        val state = rememberLogoutState {}
        LogoutDialog(state)

        Button(
            onClick = state::show,
            modifier = Modifier.wrapContentSize(),
            content = testLogoutButton
        )
    }

    val divider: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            content = logoutSection
        )
    }
}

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
import app.text.Text
import app.theme.LocalThemeConfig
import app.theme.colorToLong
import com.zalbetia.mobile.vf.R
import com.nordebex.views.TextRole

object ButtonPreviews {
    /**
     * Only the yes label takes the theme accent colour; the no label keeps the default text
     * colour.
     */
    val yesButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.yes),
            style = TextRole.ActionM,
            color = colorToLong(LocalThemeConfig.current.palette.foreground.accent.value),
        )
    }

    val noButton: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.no),
            style = TextRole.ActionM,
        )
    }

    val logOutText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.log_out_confirmation),
            style = TextRole.BodyL,
            textAlign = TextAlign.Center,
        )
    }

    val testLogoutButton: @Composable RowScope.() -> Unit = {
        Text("Test Logout")
    }

    /**
     * The dialog state is remembered per composition and has an empty confirm callback, so
     * confirming here performs no logout.
     */
    val logoutSection: @Composable () -> Unit = {
        val state = rememberLogoutState {}
        LogoutDialog(state)

        Button(
            onClick = state::showDialog,
            modifier = Modifier.wrapContentSize(),
            content = testLogoutButton
        )
    }

    /**
     * Holds the logout section inside a full-width Surface, not a divider line.
     */
    val divider: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            content = logoutSection
        )
    }
}

/*
 * Shows a full-screen error. The icon, title and message come from resource ids resolved at
 * composition and are stacked in a padded, centred column. The caller's content comes last in the
 * same column.
 */
package app.login

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle

/**
 * A full-screen error: the icon, the title and the message, centred, then [content] (e.g. a retry
 * button).
 */
@Composable
fun ErrorView(
    @DrawableRes iconId: Int,
    @StringRes titleId: Int,
    @StringRes messageId: Int,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxSize().padded(SpacerSize.L),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services skip the icon, and the title and
        // message carry the meaning.
        Image(painter = painterResource(iconId), contentDescription = null)
        // A medium gap follows the icon, and a small gap separates the title from the message.
        verticalSpacer(SpacerSize.M)
        StyledText(stringResource(titleId), typography = TypographyStyle.HeaderM, textAlign = TextAlign.Center)
        verticalSpacer(SpacerSize.S)
        StyledText(stringResource(messageId), textAlign = TextAlign.Center)
        // content runs in the Column's ColumnScope, so it follows the message with no spacer of
        // its own and is centred like the rest.
        content()
    }
}

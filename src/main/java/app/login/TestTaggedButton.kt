package app.login

import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.nordebex.views.TypographyStyle

/** A button that shows [text] and carries [testTag], so a test or a script can find and tap it. */
@Composable
fun TestTaggedButton(
    text: String,
    testTag: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Button(onClick = onClick, modifier = modifier.testTag(testTag), enabled = enabled) {
        StyledText(text, typography = TypographyStyle.ActionM)
    }
}

/*
 * Shows the string through StyledText, passing no style, so the defaults apply.
 */
package app.login

import androidx.compose.runtime.Composable

@Composable
internal fun TextButtonLabelPlain(
    text: String,
) = StyledText(
    text = text,
)

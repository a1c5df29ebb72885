/*
 * Renders text with StyledText, relying on StyledText's default typography.
 */
package app.login

import androidx.compose.runtime.Composable

@Composable
internal fun TextButtonLabelSmall(
    text: String,
) = StyledText(
    text = text,
)

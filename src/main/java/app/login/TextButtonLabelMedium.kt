/*
 * Draws the given text through StyledText with its default styling.
 */
package app.login

import androidx.compose.runtime.Composable

@Composable
internal fun TextButtonLabelMedium(
    text: String,
) = StyledText(
    text = text,
)

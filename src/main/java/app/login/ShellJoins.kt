package app.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.auth.AppSession
import com.nordebex.views.TypographyStyle

// The names the root, onboarding, PIN and container screens call, joined to the members and
// pieces that hold them.

/** The user's observers stop with the composition that started them. */
fun AppSession.stop() = detach()

@Composable
fun StyledText(text: String, textStyle: TypographyStyle?, fontWeight: FontWeight? = null, color: Color = Color.Unspecified) =
    StyledText(text, typography = textStyle, fontWeight = fontWeight, color = color)

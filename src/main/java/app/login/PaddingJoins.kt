package app.login

import androidx.compose.ui.Modifier
import com.nordebex.views.SpacerSize

// Padding forms the home screen and the scorecards tab use besides those of SettingsJoins.

fun Modifier.spacingPadding(
    all: SpacerSize = SpacerSize.None,
    top: SpacerSize = all,
    end: SpacerSize = all,
    bottom: SpacerSize = all,
): Modifier = paddingEdges(all, top, end, bottom)

fun Modifier.spacing(top: SpacerSize = SpacerSize.None): Modifier = paddingEdges(top = top)

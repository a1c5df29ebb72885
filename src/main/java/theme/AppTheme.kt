package theme

import androidx.compose.runtime.Composable

/** The root's theme: app.theme's, loaded from theme.json. */
@Composable
fun AppTheme(content: @Composable () -> Unit) = app.theme.AppTheme(content)

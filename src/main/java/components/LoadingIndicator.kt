package components

import androidx.compose.runtime.Composable

/** The root's loading screen: the shared one of app.login2. */
@Composable
fun LoadingIndicator() = app.login2.LoadingIndicator()

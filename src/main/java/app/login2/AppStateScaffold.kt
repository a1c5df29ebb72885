package app.login2

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.auth.EntitlementSource

/** The root of the native UI: the app state's screens on the theme's surface, filling the window. */
@Composable
fun AppStateScaffold(@Suppress("UNUSED_PARAMETER") appState: EntitlementSource, content: @Composable () -> Unit) =
    Surface(Modifier.fillMaxSize()) { content() }

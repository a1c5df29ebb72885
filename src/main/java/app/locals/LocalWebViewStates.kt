package app.locals

import androidx.compose.runtime.staticCompositionLocalOf
import app.login.MaxWebViewState

/**
 * The web tabs' states by tab key, so a tab's page and filters outlive its composition. The
 * default is one map for the whole app; the signed-in navigation may provide its own.
 */
val LocalWebViewStates = staticCompositionLocalOf<MutableMap<String, MaxWebViewState>> { mutableMapOf() }

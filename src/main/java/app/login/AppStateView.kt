/*
 * Wraps the app's root state in the theme and scaffold and observes the restore state. While that
 * state is Unconfigured or Configured, it shows only a loading indicator. Any later state renders
 * RootView with the entitlement source's collaborators and the current state.
 */
package app.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import app.login2.AppStateScaffold
import app.login2.LoadingIndicator
import app.theme.AppTheme
import com.nordebex.core.RestoreState
import app.auth.EntitlementSource

@Composable
fun renderAppState(appState: EntitlementSource) {
    AppTheme {
        AppStateScaffold(appState) {
            val configState by appState.observeRestoreState().asState()

            when (configState) {
                RestoreState.Unconfigured, RestoreState.Configured -> {
                    LoadingIndicator()
                }
                else -> RootView(
                    appState.applicationGroupCollection,
                    appState.debugSettings,
                    appState.featureFlags,
                    appState.locale,
                    appState.mobileConfig,
                    appState.notifierRegistration,
                    appState.session,
                    appState.user,
                    configState,
                    appState::resetAndRefresh
                )
            }
        }
    }
}

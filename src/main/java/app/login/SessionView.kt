/*
 * Composes the login screen for a session by delegating to LoginView.
 */
package app.login

import androidx.compose.runtime.Composable
import app.auth.ObservableSession

internal object SessionView {
    @Composable
    fun showSession(session: ObservableSession) {
        LoginView(session)
    }
}

package app.login

import androidx.compose.runtime.Composable
import app.auth.Session2

internal object SessionView {
    /**
     * Adds nothing around LoginView; the session is passed through unchanged.
     */
    @Composable
    fun showSession(session: Session2) {
        LoginView(session)
    }
}

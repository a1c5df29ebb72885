package app.login

import androidx.compose.runtime.DisposableEffectResult
import app.auth.AppSession

/**
 * Stops the user session when the owning effect is disposed.
 */
class ModelDisposer(private val user: AppSession) : DisposableEffectResult {
    override fun dispose() { user.restartPolling() }
}

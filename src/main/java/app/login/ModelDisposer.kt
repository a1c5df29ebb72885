package app.login

import androidx.compose.runtime.DisposableEffectResult
import app.auth.AppSession

/**
 * Restarts the message polling when the owning effect is disposed.
 */
class ModelDisposer(private val user: AppSession) : DisposableEffectResult {
    override fun dispose() { user.restartPolling() }
}

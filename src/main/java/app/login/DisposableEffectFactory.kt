/*
 * Supplies the body of a DisposableEffect: entering does nothing further, and leaving runs
 * ModelDisposer for the given user session.
 */
package app.login

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import app.auth.AppSession

internal class DisposableEffectFactory(val user: AppSession) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return ModelDisposer(user)
    }
}

/*
 * A feature session that always reports itself active and enabled; prepare does nothing and
 * restore uses ViewSession's default of false.
 */
package app.login

import app.auth.FeatureSession
import app.auth.FlowAsState
import app.auth.StateDelegate

internal object StubSession : FeatureSession, ViewSession {
    override suspend fun isActive() = true
    fun isAvailable() = true
    override suspend fun restore(): Boolean {
        return super.restore()
    }

    override fun observeEnabled(): FlowAsState<Boolean> {
        return StateDelegate.create(isAvailable()).asFlow()
    }

    override suspend fun prepare() {
    }

}

/*
 * Provides a singleton that acts as both an ActionSource and a ViewSession while holding no state
 * of its own. The explicit super<ViewSession> calls pick ViewSession's inherited implementations
 * for the shared members.
 */
package app.login

import app.auth.ActionSource
import app.auth.FeatureFlagsValues
import app.auth.FlowAsState
import app.auth.LogoutScope
import app.auth.StateDelegate
import org.json.JSONObject

object EmptyStateSource : ActionSource, ViewSession {
    override suspend fun reload(): Result<Unit> = super<ViewSession>.reload()

    override fun toJson(): JSONObject = super<ViewSession>.toJson()

    override fun reset() {
    }

    /**
     * Nothing is stored, so persisting always succeeds.
     */
    override fun persist(): Result<Unit> = Result.success(Unit)

    override val space: LogoutScope get() = super<ViewSession>.space

    override fun defaultState(): FeatureFlagsValues = FeatureFlagsValues()

    override fun clearState() {
        super<ViewSession>.clearState()
    }

    /**
     * Each call builds a new StateDelegate seeded with a fresh default state.
     */
    override fun asStateFlow(): FlowAsState<FeatureFlagsValues> = StateDelegate.create(defaultState()).asFlow()

    override suspend fun restore(): Boolean = super<ViewSession>.restore()

    override val featureFlags: FeatureFlagsValues get() = defaultState()
}

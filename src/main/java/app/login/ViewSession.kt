package app.login

import app.auth.AsyncFlagSource
import app.auth.JsonSerializable
import app.auth.LogoutScope
import app.auth.Reloadable
import app.auth.SpaceProvider
import org.json.JSONObject
import app.auth.FeatureFlagsValues
import com.nordebex.core.SessionFailure

/**
 * toJson and space throw IllegalStateException when called. reload always succeeds, and
 * restore defaults to false.
 */
internal interface ViewSession : Reloadable, AsyncFlagSource, SpaceProvider, JsonSerializable<JSONObject> {
    override fun toJson(): JSONObject {
        error("Not needed")
    }

    override val space: LogoutScope get() {
        error("Not needed")
    }

    override suspend fun reload(): Result<Unit> {
        return Result.success(Unit)
    }

    override suspend fun restore(): Boolean {
        return false
    }

    // Nothing is stored, so persisting succeeds and clearing does nothing.
    override fun persist(): Result<Unit> = Result.success(Unit)

    override fun clearState() {}

    fun getHistoryJson(): JSONObject? = null

    fun resetSession() {}

    fun dispose() {}

    fun reset() {}

    fun defaultState(): FeatureFlagsValues = FeatureFlagsValues()

    suspend fun clearCache() {}

    suspend fun signOut(): Result<Unit> = Result.success(Unit)

    suspend fun handleFailure(failure: SessionFailure) {}

    suspend fun getDeviceId(): String = ""
}

package app.login

import app.auth.AsyncFlagSource
import app.auth.JsonSerializable
import app.auth.LogoutScope
import app.auth.Reloadable
import app.auth.SpaceProvider
import org.json.JSONObject

/**
 * toJson and getStateFlow throw IllegalStateException when called. reload always succeeds, and
 * checkEnabled defaults to false.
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

    override suspend fun checkEnabled(): Boolean {
        return false
    }
}

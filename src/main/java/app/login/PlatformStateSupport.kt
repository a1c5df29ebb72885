package app.login

import app.auth.AsyncFlagSource
import app.auth.JsonSerializable
import app.auth.LogoutScope
import org.json.JSONObject

/** What DefaultPlatformState takes from its support: nothing is stored or read back. */
internal interface PlatformStateSupport : JsonSerializable<JSONObject>, AsyncFlagSource {
    fun snapshot(): LogoutScope = error("Not needed")

    fun clearState() {}

    override fun toJson(): JSONObject = error("Not needed")

    override suspend fun restore(): Boolean = false
}

package app.login

import app.auth.AsyncFlagSource
import app.auth.JsonSerializable
import app.auth.LogoutScope
import app.auth.Reloadable
import app.auth.SpaceProvider
import org.json.JSONObject
import app.auth.ExpressServer
import app.auth.FeatureFlagsValues
import app.auth.FlowAsState
import app.auth.Language
import app.auth.LocalCredentials
import app.auth.LoginState
import app.auth.MobileConfigValues
import app.auth.TutorialCallouts
import com.nordebex.core.DisplayState
import com.nordebex.core.SessionFailure
import com.nordebex.util.Availability
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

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

    // Nothing is stored, so persisting succeeds and clearing does nothing.
    override fun persist(): Result<Unit> = Result.success(Unit)

    override fun clearState() {}

    fun getHistoryJson(): JSONObject? = null

    fun resetSession() {}

    fun dispose() {}

    fun reset() {}

    fun defaultState(): FeatureFlagsValues = FeatureFlagsValues()

    // The members below are the placeholders' own names for what their real interfaces hold under
    // others; each placeholder answers the real member through its own.
    val mobileConfig: MobileConfigValues get() = error("Not needed")

    fun getSupportedLanguages(): List<Language> = error("Not needed")

    fun getTranslations(): Map<String, String> = error("Not needed")

    fun observeTranslation(key: String): Flow<String> = error("Not needed")

    fun observeStatus(): FlowAsState<LoginState> = error("Not needed")

    fun get_express(): FlowAsState<ExpressServer?> = error("Not needed")

    fun getExpress(): ExpressServer? = null

    fun createCredentials(): LocalCredentials = error("Not needed")

    fun getNavigationState(): FlowAsState<LocalCredentials> = error("Not needed")

    fun isAvailable2(): Availability = error("Not needed")

    fun observeAvailability(): FlowAsState<Availability> = error("Not needed")

    fun observeToken(): FlowAsState<String> = error("Not needed")

    fun getToken2(): FlowAsState<TutorialCallouts> = error("Not needed")

    fun getNotificationsState(): FlowAsState<DisplayState> = error("Not needed")

    fun getDefaultAccount(): Instant = error("Not needed")

    fun verifyPin(pin: String): Pair<Boolean, Int> = error("Not needed")

    fun updateFlags(first: Boolean, second: Boolean) {}

    fun startLogout() {}

    suspend fun clearCache() {}

    suspend fun signOut(): Result<Unit> = Result.success(Unit)

    suspend fun handleFailure(failure: SessionFailure) {}

    suspend fun getDeviceId(): String = ""
}

package app.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.nordebex.core.DisplayState
import com.nordebex.core.SessionFailure
import com.nordebex.util.Availability
import kotlinx.datetime.Instant

/**
 * Implementers must also satisfy Reloadable, AsyncFlagSource and EncryptedPersistable.
 */
interface Session :
    Reloadable,
    AsyncFlagSource,
    EncryptedPersistable {

    val status: LoginState
    val expressServer: ExpressServer?
    fun isForcedLogin(): Boolean

    suspend fun login(
        context: Context,
        companyIdentifier: String,
        useLocalLogin: Boolean,
        autoSignIn: Boolean
    )
    suspend fun authenticate(
        context: Context,
        fragmentActivity: FragmentActivity,
        title: String,
        description: String,
        cancelText: String
    )

    fun updateSessionTimestamp()
    fun publishSession()
    fun clearPin()
    suspend fun startPollingAccessToken()
    fun updateTutorialCallouts(menuTabButton: Boolean, reorderTabsButton: Boolean)
    /** Dismissing the failure dialog takes the session back to idle. */
    fun clearLoginError()
    fun setSsoEnabled(enabled: Boolean)
    fun updateOnboardingStatus(onboardingStatus: DisplayState)
    suspend fun fetchLocalAuthConfig(): Result<Unit>
    suspend fun updateLastAppUsage()
    /**
     * The reason defaults to null, so logout can start without a SessionFailure.
     */
    suspend fun startLogout(failure: SessionFailure? = null)
    suspend fun clearSession()
    val localCredentials: LocalCredentials
    /** Stores the new PIN, with biometric login on or off. */
    fun savePin(pin: String, biometricEnabled: Boolean)
    fun getFirstRunTimestamp(): Instant
    fun getLastAppUsageTimestamp(): Instant?
    val internetStatus: Availability

    /**
     * The no-argument form always passes false for forceRefresh, so a forced fetch needs the
     * explicit overload.
     */
    suspend fun fetchToken(): String? = fetchToken(false)
    suspend fun fetchToken(forceRefresh: Boolean): String?
    suspend fun stopPollingAccessToken()

    fun verifyPin(pin: String): Pair<Boolean, Int>
}

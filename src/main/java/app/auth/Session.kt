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
    fun isLoggedIn(): Boolean

    suspend fun login(
        context: Context,
        companyIdentifier: String,
        forceLogin: Boolean,
        useSso: Boolean
    )
    suspend fun authenticate(
        context: Context,
        fragmentActivity: FragmentActivity,
        value: String,
        userName: String,
        companyIdentifier: String
    )

    fun updateSessionTimestamp()
    fun refresh()
    fun lock()
    suspend fun sync()
    fun applyFlags(first: Boolean, second: Boolean)
    fun unlock()
    fun setSilent(silent: Boolean)
    fun updateOnboardingStatus(onboardingStatus: DisplayState)
    suspend fun loadStatus(): Result<Unit>
    suspend fun checkLogin()
    /**
     * The reason defaults to null, so logout can start without a SessionFailure.
     */
    suspend fun startLogout(failure: SessionFailure? = null)
    suspend fun clearSession()
    val localCredentials: LocalCredentials
    fun setUserFlag(pin: String, enabled: Boolean)
    fun getAccount(): Instant
    fun getAccountProfile(): Instant?
    val internetStatus: Availability

    /**
     * The no-argument form always passes false for forceRefresh, so a forced fetch needs the
     * explicit overload.
     */
    suspend fun fetchToken(): String? = fetchToken(false)
    suspend fun fetchToken(forceRefresh: Boolean): String?
    suspend fun refreshToken()

    fun validateUrl(pin: String): Pair<Boolean, Int>
}

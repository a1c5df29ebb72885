package app.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.nordebex.core.DisplayState
import com.nordebex.core.SessionFailure
import com.nordebex.util.Availability
import sa.Account

/**
 * Implementers must also satisfy Reloadable, AsyncFlagSource and EncryptedPersistable.
 */
interface Session :
    Reloadable,
    AsyncFlagSource,
    EncryptedPersistable {

    val status: LoginState
    val client: ExpressServer
    fun isLoggedIn(): Boolean

    suspend fun login(
        context: Context,
        username: String,
        useOtpLogic: Boolean,
        isManualLogin: Boolean,
        hasCustomTimeout: Boolean = false
    )
    suspend fun authenticate(
        context: Context,
        activity: FragmentActivity,
        token: String,
        otp: String,
        pin: String
    )

    fun resetState()
    fun refresh()
    fun lock()
    suspend fun sync()
    fun applyFlags(hasPin: Boolean, hasBiometrics: Boolean)
    fun unlock()
    fun setSilent(isSilent: Boolean)
    fun setListener(listener: DisplayState)
    suspend fun loadStatus(): Result<Unit>
    suspend fun checkLogin()
    /**
     * The reason defaults to null, so logout can start without a SessionFailure.
     */
    suspend fun startLogout(reason: SessionFailure? = null)
    suspend fun clearSession()
    val router: LocalCredentials
    fun setUserFlag(key: String, value: Boolean)
    val account: Account
    val accountProfile: Account?
    val settings: Availability

    /**
     * The no-argument form always passes false for bypassCache, so a forced fetch needs the
     * explicit overload.
     */
    suspend fun fetchToken(): String = fetchToken(false)
    suspend fun fetchToken(bypassCache: Boolean): String
    suspend fun refreshToken()

    fun validateUrl(url: String): Pair<Boolean, Int>
}

/*
 * Declares the login, PIN, biometric, token-polling, onboarding and tutorial operations that run
 * against a PageBridge session. Suspending members may wait on asynchronous work, while the plain
 * ones update or publish session state directly.
 */
package app.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.nordebex.core.DisplayState
import com.nordebex.core.SessionFailure

/**
 * Every member except stopPollingAccessToken takes the session it acts on as an explicit argument.
 */
interface UserActions {
    /**
     * Returns a Boolean paired with an Int; the implementation defines the meaning of the Int.
     */
    fun validatePin(
        pin: String,
        session: PageBridge
    ): Pair<Boolean, Int>
    /**
     * The failure may be null when a logout carries no session failure.
     */
    suspend fun startLogout(maybeFailure: SessionFailure?, session: PageBridge)
    suspend fun updateLastAppUsage(
        session: PageBridge
    )
    fun publishSession(session: PageBridge)
    suspend fun verifyBiometric(
        context: Context,
        activity: FragmentActivity,
        title: String,
        description: String,
        cancelText: String,
        session: PageBridge
    )
    /**
     * The outcome comes back as a Result instead of a plain return value.
     */
    suspend fun fetchLocalAuthConfig(session: PageBridge): Result<Unit>
    suspend fun stopPollingAccessToken()
    fun updateTutorialCallouts(
        menuTabButton: Boolean,
        reorderTabsButton: Boolean,
        session: PageBridge
    )
    suspend fun refresh(session: PageBridge): Result<Unit>
    fun setOnboardingStatus(
        onboardingStatus: DisplayState,
        session: PageBridge
    )
    suspend fun normalizeStatus(session: PageBridge)
    suspend fun login(session: PageBridge, context: Context, companyId: String, showSignIn: Boolean, autoSignIn: Boolean)
    suspend fun startPollingAccessToken(session: PageBridge)
    /**
     * Sets the PIN together with the biometric flag; clearPin is the counterpart that removes it.
     */
    fun updatePinLock(pin: String, biometricEnabled: Boolean, session: PageBridge)
    fun clearPin(session: PageBridge)
    /**
     * forceRefresh is passed through to the implementation. Callers must handle a null token.
     */
    suspend fun fetchFreshAccessToken(forceRefresh: Boolean, session: PageBridge): String?
    fun updateSessionTimestamp(session: PageBridge)
    /**
     * Lifecycle calls come in matched pairs: start/stop polling and subscribe/unsubscribe.
     */
    fun subscribe(session: PageBridge)
    fun unsubscribe(session: PageBridge)
    /**
     * Returns a Boolean for whether the session could be restored.
     */
    suspend fun restore(session: PageBridge): Boolean
    fun setStatusIdle(session: PageBridge)
}

package app.login

import kotlinx.datetime.Instant
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.auth.ExpressServer
import app.auth.FlowAsState
import app.auth.LocalCredentials
import app.auth.LoginState
import app.auth.ObservableSession
import app.auth.StateDelegate
import app.auth.TutorialCallouts
import com.nordebex.core.DisplayState
import com.nordebex.core.FeatureState
import com.nordebex.core.SessionFailure
import com.nordebex.util.Availability

/**
 * Every action is a no-op and every query returns a fixed value. Each observe method wraps that
 * value in a new state that never changes.
 */
internal object StubLoginSession : ObservableSession, ViewSession {
    override suspend fun clearSession() {
    }

    override fun publishSession() {
    }

    override suspend fun updateLastAppUsage() {
    }

    override suspend fun login(
        context: Context,
        username: String,
        remember: Boolean,
        silent: Boolean,
    ) {

    }

    override fun updateFlags(
        first: Boolean,
        second: Boolean,
    ) {
    }

    override fun startLogout() {
    }

    override fun savePin(pin: String, biometricEnabled: Boolean) {
    }

    override fun clearPin() {
    }

    override fun setSsoEnabled(enabled: Boolean) {
    }

    /**
     * Always LoggedOut, which matches isForcedLogin returning false.
     */
    override val status: LoginState
        get() = LoginState.LoggedOut

    override fun observeStatus(): FlowAsState<LoginState> {
        return StateDelegate(status).asFlow()
    }

    override suspend fun checkEnabled(): Boolean {
        return super.checkEnabled()
    }

    override fun getFirstRunTimestamp(): Instant {
        return Instant.DISTANT_PAST
    }

    override fun getDefaultAccount(): Instant {
        return Instant.DISTANT_PAST
    }

    override suspend fun stopPollingAccessToken() {
    }

    override suspend fun clearCache() {
    }

    /**
     * Succeeds without doing anything.
     */
    override suspend fun signOut(): Result<Unit> {
        return Result.success(Unit)
    }

    override suspend fun handleFailure(failure: SessionFailure) {
    }

    /**
     * There is no express server, so get_express always emits null.
     */
    override fun getExpress(): ExpressServer? {
        return null
    }

    override suspend fun getDeviceId(): String {
        // Uses the interface's default implementation.
        return super.getDeviceId()
    }

    override fun isForcedLogin(): Boolean {
        return false
    }

    override fun verifyPin(pin: String): Pair<Boolean, Int> {
        // Reports any PIN as accepted, and the second value is fixed.
        return true to 3
    }

    override fun get_express(): FlowAsState<ExpressServer?> {
        return StateDelegate(getExpress()).asFlow()
    }

    override fun createCredentials(): LocalCredentials {
        // Each call returns new credentials with the same fixed PIN hash.
        return LocalCredentials(
            status = FeatureState.Optional,
            pinSHA256 = "0123456789abcdef",
        )
    }

    override fun getNavigationState(): FlowAsState<LocalCredentials> {
        return StateDelegate(createCredentials()).asFlow()
    }

    override fun isAvailable2(): Availability {
        return Availability.Available
    }

    override fun observeAvailability(): FlowAsState<Availability> {
        return StateDelegate(isAvailable2()).asFlow()
    }

    fun getToken(): String {
        return "accessToken"
    }

    override fun observeToken(): FlowAsState<String> {
        return StateDelegate(getToken()).asFlow()
    }

    /**
     * forceRefresh is ignored, and the same fixed token is always returned.
     */
    override suspend fun fetchToken(forceRefresh: Boolean): String {
        return getToken()
    }

    fun createSessionOptions(): TutorialCallouts {
        return TutorialCallouts(menuTabButton = true, reorderTabsButton = true)
    }

    override fun getToken2(): FlowAsState<TutorialCallouts> {
        return StateDelegate(createSessionOptions()).asFlow()
    }

    override suspend fun startPollingAccessToken() {
    }

    override suspend fun authenticate(
        context: Context,
        activity: FragmentActivity,
        unit: String,
        session: String,
        pin: String
    ) {

    }

    /**
     * Always Finished; updateOnboardingStatus never changes it.
     */
    fun getOnboardingStatus() = DisplayState.Finished

    override fun updateOnboardingStatus(onboardingStatus: DisplayState) {
    }

    override fun getNotificationsState(): FlowAsState<DisplayState> {
        return StateDelegate(getOnboardingStatus()).asFlow()
    }

    // The members of Session and ObservableSession, answered through the placeholder's own names above.
    override val expressServer: ExpressServer? get() = getExpress()

    override val localCredentials: LocalCredentials get() = createCredentials()

    override val internetStatus: Availability get() = isAvailable2()

    override fun observeExpressServer(): FlowAsState<ExpressServer?> = get_express()

    override fun observeLocalCredentials(): FlowAsState<LocalCredentials> = getNavigationState()

    override fun getNetworkState(): FlowAsState<Availability> = observeAvailability()

    override fun getAccessToken(): FlowAsState<String?> = StateDelegate<String?>(getToken()).asFlow()

    override fun observeTutorialCallouts(): FlowAsState<TutorialCallouts> = getToken2()

    override fun observeOnboardingStatus(): FlowAsState<DisplayState> = getNotificationsState()

    override fun getLastAppUsageTimestamp(): Instant = getDefaultAccount()

    override fun updateTutorialCallouts(menuTabButton: Boolean, reorderTabsButton: Boolean) = updateFlags(menuTabButton, reorderTabsButton)

    override suspend fun startLogout(failure: SessionFailure?) = startLogout()

    override fun updateSessionTimestamp() {
    }

    override fun clearLoginError() {
    }

    override suspend fun fetchLocalAuthConfig(): Result<Unit> = Result.success(Unit)

    override fun persist(): Result<Unit> = super<ViewSession>.persist()

    override fun clearState() = super<ViewSession>.clearState()
}

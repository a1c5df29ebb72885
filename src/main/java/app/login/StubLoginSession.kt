/*
 * Acts as a fixed, inert login session: every command is a no-op and every query returns a
 * constant. Each observe method, and also getNetworkState and getAccessToken, passes its current
 * constant to StateDelegate.create and exposes the result as a flow, and nothing here changes
 * those values. The user is LoggedOut, onboarding is Finished, the network is Available and both
 * tutorial callout flags are true. restore, getDeviceId, persist and clearState fall back to
 * ViewSession's defaults.
 */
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

    override fun updateTutorialCallouts(
        menuTabButton: Boolean,
        reorderTabsButton: Boolean,
    ) {
    }

    override suspend fun startLogout(failure: SessionFailure?) {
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
        // Reads status at call time and hands it to StateDelegate.create; since status is
        // constant, the flow starts at LoggedOut on every call.
        return StateDelegate.create(status).asFlow()
    }

    override suspend fun restore(): Boolean {
        // The unqualified super call resolves to ViewSession's default, so restoring always
        // reports false.
        return super.restore()
    }

    override fun getFirstRunTimestamp(): Instant {
        // Both timestamps are Instant.DISTANT_PAST, so they compare earlier than any instant the
        // clock can report.
        return Instant.DISTANT_PAST
    }

    override fun getLastAppUsageTimestamp(): Instant {
        return Instant.DISTANT_PAST
    }

    override suspend fun stopPollingAccessToken() {
    }

    override suspend fun clearCache() {
    }

    override suspend fun signOut(): Result<Unit> {
        return Result.success(Unit)
    }

    override suspend fun handleFailure(failure: SessionFailure) {
    }

    /**
     * There is no express server, so observeExpressServer always emits null.
     */
    override val expressServer: ExpressServer?
        get() = null

    override suspend fun getDeviceId(): String {
        // Resolves to ViewSession's default device id.
        return super.getDeviceId()
    }

    override fun isForcedLogin(): Boolean {
        return false
    }

    override fun verifyPin(pin: String): Pair<Boolean, Int> {
        return true to 3
    }

    override fun observeExpressServer(): FlowAsState<ExpressServer?> {
        return StateDelegate.create(expressServer).asFlow()
    }

    override val localCredentials: LocalCredentials
        // Each read returns new credentials with the same fixed PIN hash.
        get() = LocalCredentials(
            status = FeatureState.Optional,
            pinSHA256 = "0123456789abcdef",
        )

    override fun observeLocalCredentials(): FlowAsState<LocalCredentials> {
        return StateDelegate.create(localCredentials).asFlow()
    }

    override val internetStatus: Availability
        get() = Availability.Available

    override fun getNetworkState(): FlowAsState<Availability> {
        return StateDelegate.create(internetStatus).asFlow()
    }

    /**
     * One constant feeds both getAccessToken and fetchToken, so they always agree and forceRefresh
     * has no effect.
     */
    fun getToken(): String {
        return "accessToken"
    }

    override fun getAccessToken(): FlowAsState<String?> {
        // The explicit String? type argument makes the delegate nullable, matching the
        // FlowAsState<String?> return type.
        return StateDelegate.create<String?>(getToken()).asFlow()
    }

    override suspend fun fetchToken(forceRefresh: Boolean): String {
        return getToken()
    }

    fun createTutorialCallouts(): TutorialCallouts {
        return TutorialCallouts(menuTabButton = true, reorderTabsButton = true)
    }

    override fun observeTutorialCallouts(): FlowAsState<TutorialCallouts> {
        return StateDelegate.create(createTutorialCallouts()).asFlow()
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
     * updateOnboardingStatus stores nothing, so observeOnboardingStatus always starts from this
     * Finished value.
     */
    fun getOnboardingStatus() = DisplayState.Finished

    override fun updateOnboardingStatus(onboardingStatus: DisplayState) {
    }

    override fun observeOnboardingStatus(): FlowAsState<DisplayState> {
        return StateDelegate.create(getOnboardingStatus()).asFlow()
    }

    override fun updateSessionTimestamp() {
    }

    override fun clearLoginError() {
    }

    override suspend fun fetchLocalAuthConfig(): Result<Unit> = Result.success(Unit)

    /**
     * persist and clearState name ViewSession in the super call to take its defaults: persist
     * succeeds and clearState does nothing, because nothing is stored.
     */
    override fun persist(): Result<Unit> = super<ViewSession>.persist()

    override fun clearState() = super<ViewSession>.clearState()
}

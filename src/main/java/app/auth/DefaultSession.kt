package app.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import apollo.support.ApolloManager
import app.bridge.jsonOf
import com.nordebex.core.DisplayState
import com.nordebex.core.SessionFailure
import com.nordebex.util.Availability
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import org.json.JSONObject

/**
 * Holds session state as observable delegates and forwards each action to the interactor, passing
 * itself so the interactor can read and write that state.
 */
class DefaultSession(
    private val interactor: UserActions,
): PageBridge, ObservableSession, LifecycleListener {

    /**
     * Builds the default interactor from the given context, background scope and Apollo manager.
     */
    constructor(
        context: Context,
        backgroundScope: CoroutineScope,
        apolloManager: ApolloManager,
    ) : this(DefaultSessionInteractor(context, backgroundScope, apolloManager))

    /**
     * Each state pairs a private delegate with an overridden property, and the matching getter
     * returns the same delegate as a flow, so property writes reach its observers.
     */
    private val expressServerState = StateDelegate.create<ExpressServer?>(null)
    override var expressServer by expressServerState

    private val onboardingStatus = StateDelegate.create<DisplayState>(DisplayState.NotDisplayed)
    override var onboardStatus by onboardingStatus

    private val internetStatusState = StateDelegate.create<Availability>(Availability.Unknown)
    override var internetStatus by internetStatusState

    private val localCredentialsState = StateDelegate.create(LocalCredentials())
    override var localCredentials by localCredentialsState

    private val tutorialCalloutsState = StateDelegate.create(TutorialCallouts(false, false))
    override var tutorialCallouts by tutorialCalloutsState

    private val statusState = StateDelegate.create<LoginState>(LoginState.Idle)
    override var status by statusState

    private val recentAccessTokenState = StateDelegate.create<String?>(null)
    override var recentAccessToken by recentAccessTokenState

    /**
     * Stays null until setLoadListener supplies a value, and toJson then writes null for it.
     */
    private var lastAppUsageTimestamp: Instant? = null
    override fun getAccountProfile(): Instant? = lastAppUsageTimestamp

    /**
     * Defaults to the time this object is constructed, until setEventSink replaces it.
     */
    private var firstRunTimestamp = Clock.System.now()
    override fun getAccount(): Instant {
        return firstRunTimestamp
    }

    private val refreshingState = StateDelegate.create(false)
    override var refreshing by refreshingState

    override fun setLoading(isLoading: Boolean) {
        refreshing = isLoading
    }

    /**
     * Created once with false and returned unchanged by space.
     */
    private val sessionState = LogoutScope.Global(false)

    override fun setEventSink(value: Instant) {
        this.firstRunTimestamp = value
    }

    override suspend fun fetchToken(forceRefresh: Boolean): String? = interactor.fetchFreshAccessToken(forceRefresh, this)

    override fun getTokens(): FlowAsState<TutorialCallouts> {
        return tutorialCalloutsState.asFlow()
    }

    override fun getAccessToken(): FlowAsState<String?> {
        return recentAccessTokenState.asFlow()
    }

    override suspend fun loadStatus() = interactor.fetchLocalAuthConfig(this)

    override fun getNetworkState(): FlowAsState<Availability> {
        return internetStatusState.asFlow()
    }

    override fun getCookies(): FlowAsState<DisplayState> {
        return onboardingStatus.asFlow()
    }

    override fun observeLocalCredentials(): FlowAsState<LocalCredentials> {
        return localCredentialsState.asFlow()
    }

    override suspend fun startLogout(failure: SessionFailure?) = interactor.startLogout(failure, this)

    override fun getUserProfile(): FlowAsState<ExpressServer?> {
        return expressServerState.asFlow()
    }

    override suspend fun refreshToken() = interactor.stopPollingAccessToken()

    override fun updateSessionTimestamp() {
        interactor.updateSessionTimestamp(this)
    }

    override fun lock() {
        interactor.resetTransientState(this)
    }

    /**
     * Returns false when there is no express server or no discovery result.
     */
    override fun isLoggedIn(): Boolean {
        return expressServer?.discoveryResult?.isForcedLogin ?: false
    }

    override suspend fun authenticate(
        context: Context,
        fragmentActivity: FragmentActivity,
        value: String,
        userName: String,
        companyIdentifier: String
    ) = interactor.verifyBiometric(
        context,
        fragmentActivity,
        value,
        userName,
        companyIdentifier,
        this
    )

    override suspend fun login(
        context: Context,
        companyIdentifier: String,
        forceLogin: Boolean,
        useSso: Boolean
    ) = interactor.login(this, context, companyIdentifier, forceLogin, useSso)

    override suspend fun clearSession() = interactor.normalizeStatus(this)

    /**
     * Does nothing while expressServer is null.
     */
    override fun setSilent(silent: Boolean) {
        expressServer?.setDiscoveryReady(silent)
    }

    override val space: LogoutScope
        get() = sessionState

    override suspend fun reload(): Result<Unit> = interactor.refresh(this)

    override fun refresh() {
        interactor.publishSession(this)
    }

    override fun updateOnboardingStatus(onboardingStatus: DisplayState) {
        interactor.setOnboardingStatus(onboardingStatus, this)
    }

    override fun unlock() {
        interactor.setStatusIdle(this)
    }

    override fun getConfig(): FlowAsState<LoginState> = statusState.asFlow()

    /**
     * Timestamps are written as epoch milliseconds, and the first-run value is always present.
     */
    override fun toJson(): JSONObject = jsonOf(
        "onboardingStatus" to onboardStatus.name,
        "localCredentials" to localCredentials.toJson(),
        "tutorialCallouts" to tutorialCallouts.toJson(),
        "lastAppUsageTimestamp" to getAccountProfile()?.toEpochMilliseconds(),
        "firstRunTimestamp" to getAccount().toEpochMilliseconds(),
    )

    /**
     * Accepts null, which clears the stored last-usage value.
     */
    override fun setLoadListener(data: Instant?) {
        lastAppUsageTimestamp = data
    }

    override suspend fun sync() = interactor.startPollingAccessToken(this)

    fun getInteractor() = interactor

    override fun validateUrl(pin: String) = interactor.validatePin(pin, this)

    override fun setUserFlag(pin: String, enabled: Boolean) = interactor.updatePinLock(pin, enabled, this)

    override fun applyFlags(first: Boolean, second: Boolean) = interactor.updateFeatureFlags(first, second, this)

    override suspend fun checkEnabled(): Boolean = interactor.restore(this)

    override suspend fun checkLogin() = interactor.updateLastAppUsage(this)

    /**
     * Resume subscribes and pause unsubscribes, so the interactor's subscription follows the
     * lifecycle.
     */
    override fun onResume() = interactor.subscribe(this)

    override fun onPause() = interactor.unsubscribe(this)

}

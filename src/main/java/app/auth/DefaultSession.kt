/*
 * Keeps the login session's observable state and hands each action to a UserActions interactor.
 * Every piece of state lives in a private StateDelegate holder: the public property reads and
 * writes it, and the matching observe or get method returns the holder's flow. Most action methods
 * just forward to the interactor and pass this session along, so the interactor reads and changes
 * these properties. onResume and onPause subscribe and unsubscribe the session with the
 * interactor, and toJson writes a subset of the state.
 */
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

class DefaultSession(
    private val interactor: UserActions,
): PageBridge, ObservableSession, LifecycleListener {

    /**
     * Convenience constructor that builds a DefaultSessionInteractor from the Android context,
     * background scope and Apollo manager.
     */
    constructor(
        context: Context,
        backgroundScope: CoroutineScope,
        apolloManager: ApolloManager,
    ) : this(DefaultSessionInteractor(context, backgroundScope, apolloManager))

    /**
     * Each holder below is kept private so an observe method can hand out its flow, while the
     * overriding var beside it uses the same holder for reads and writes.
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

    /**
     * Starts Idle; clearLoginError asks the interactor to return it to idle rather than setting it
     * here.
     */
    private val statusState = StateDelegate.create<LoginState>(LoginState.Idle)
    override var status by statusState

    /**
     * The last token held here, exposed as a flow by getAccessToken; fetchToken instead asks the
     * interactor for a token and may force a refresh.
     */
    private val recentAccessTokenState = StateDelegate.create<String?>(null)
    override var recentAccessToken by recentAccessTokenState

    /**
     * Stays null until setLastAppUsageTimestamp supplies a value, and toJson then writes null for it.
     */
    private var lastAppUsageTimestamp: Instant? = null
    override fun getLastAppUsageTimestamp(): Instant? = lastAppUsageTimestamp

    /**
     * Defaults to the time this object is constructed, until setFirstRunTimestamp replaces it.
     */
    private var firstRunTimestamp = Clock.System.now()
    override fun getFirstRunTimestamp(): Instant {
        return firstRunTimestamp
    }

    private val refreshingState = StateDelegate.create(false)
    override var refreshing by refreshingState

    /**
     * Writes the same value as refreshing, so setLoading(true) and refreshing = true have one
     * effect.
     */
    override fun setLoading(isLoading: Boolean) {
        refreshing = isLoading
    }

    /**
     * Created once with false and returned unchanged by space.
     */
    private val sessionState = LogoutScope.Global(false)

    override fun setFirstRunTimestamp(timestamp: Instant) {
        this.firstRunTimestamp = timestamp
    }

    override suspend fun fetchToken(forceRefresh: Boolean): String? = interactor.fetchFreshAccessToken(forceRefresh, this)

    override fun observeTutorialCallouts(): FlowAsState<TutorialCallouts> {
        return tutorialCalloutsState.asFlow()
    }

    override fun getAccessToken(): FlowAsState<String?> {
        return recentAccessTokenState.asFlow()
    }

    override suspend fun fetchLocalAuthConfig() = interactor.fetchLocalAuthConfig(this)

    override fun getNetworkState(): FlowAsState<Availability> {
        return internetStatusState.asFlow()
    }

    override fun observeOnboardingStatus(): FlowAsState<DisplayState> {
        return onboardingStatus.asFlow()
    }

    override fun observeLocalCredentials(): FlowAsState<LocalCredentials> {
        return localCredentialsState.asFlow()
    }

    override suspend fun startLogout(failure: SessionFailure?) = interactor.startLogout(failure, this)

    override fun observeExpressServer(): FlowAsState<ExpressServer?> {
        return expressServerState.asFlow()
    }

    override suspend fun stopPollingAccessToken() = interactor.stopPollingAccessToken()

    override fun updateSessionTimestamp() {
        interactor.updateSessionTimestamp(this)
    }

    override fun clearPin() {
        interactor.clearPin(this)
    }

    /**
     * False when expressServer is null, its discoveryResult is null or the flag is null; only a
     * present true flag gives true.
     */
    override fun isForcedLogin(): Boolean {
        return expressServer?.discoveryResult?.isForcedLogin ?: false
    }

    override suspend fun authenticate(
        context: Context,
        fragmentActivity: FragmentActivity,
        title: String,
        description: String,
        cancelText: String
    ) = interactor.verifyBiometric(
        context,
        fragmentActivity,
        title,
        description,
        cancelText,
        this
    )

    override suspend fun login(
        context: Context,
        companyIdentifier: String,
        useLocalLogin: Boolean,
        autoSignIn: Boolean
    ) = interactor.login(this, context, companyIdentifier, useLocalLogin, autoSignIn)

    override suspend fun clearSession() = interactor.normalizeStatus(this)

    /**
     * Does nothing while expressServer is null.
     */
    override fun setSsoEnabled(enabled: Boolean) {
        expressServer?.setSsoEnabled(enabled)
    }

    override val space: LogoutScope
        get() = sessionState

    override suspend fun reload(): Result<Unit> = interactor.refresh(this)

    override fun publishSession() {
        interactor.publishSession(this)
    }

    override fun updateOnboardingStatus(onboardingStatus: DisplayState) {
        interactor.setOnboardingStatus(onboardingStatus, this)
    }

    override fun clearLoginError() {
        interactor.setStatusIdle(this)
    }

    override fun observeStatus(): FlowAsState<LoginState> = statusState.asFlow()

    /**
     * Holds five keys: onboarding status by its enum name, credentials and callouts as nested
     * JSON, and both timestamps as epoch milliseconds; the token, login status, network state and
     * express server are not written.
     */
    override fun toJson(): JSONObject = jsonOf(
        "onboardingStatus" to onboardStatus.name,
        "localCredentials" to localCredentials.toJson(),
        "tutorialCallouts" to tutorialCallouts.toJson(),
        "lastAppUsageTimestamp" to getLastAppUsageTimestamp()?.toEpochMilliseconds(),
        "firstRunTimestamp" to getFirstRunTimestamp().toEpochMilliseconds(),
    )

    override fun setLastAppUsageTimestamp(timestamp: Instant?) {
        lastAppUsageTimestamp = timestamp
    }

    override suspend fun startPollingAccessToken() = interactor.startPollingAccessToken(this)

    /**
     * Has no override modifier, so it belongs to this class alone; it gives callers the interactor
     * this session forwards to.
     */
    fun getInteractor() = interactor

    /**
     * PIN checks and changes go to the interactor together with this session.
     */
    override fun verifyPin(pin: String) = interactor.validatePin(pin, this)

    override fun savePin(pin: String, biometricEnabled: Boolean) = interactor.updatePinLock(pin, biometricEnabled, this)

    override fun updateTutorialCallouts(menuTabButton: Boolean, reorderTabsButton: Boolean) = interactor.updateTutorialCallouts(menuTabButton, reorderTabsButton, this)

    override suspend fun restore(): Boolean = interactor.restore(this)

    override suspend fun updateLastAppUsage() = interactor.updateLastAppUsage(this)

    /**
     * The interactor is subscribed with this session on resume and unsubscribed on pause, so the
     * two calls pair up with the lifecycle.
     */
    override fun onResume() = interactor.subscribe(this)

    override fun onPause() = interactor.unsubscribe(this)

}

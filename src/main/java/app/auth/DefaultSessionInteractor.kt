/*
 * Implements the session actions behind UserActions by coordinating an Auth instance, the express
 * server lookup, an Apollo query for app policy, and state kept on a PageBridge. Login, restore
 * and refresh each resolve an express server and an auth state, then move the bridge through
 * LoginState values; in this code LoginState.LoggedOut is the state that marks a usable session,
 * and token, logout and config calls check or set it. PIN and biometric checks change
 * LocalCredentials on the bridge, and several setters call persistSafely afterwards. Two
 * background jobs run in backgroundScope: one tracks internet connectivity and one refreshes
 * access tokens ahead of expiry.
 */
package app.auth

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import app.graphql.operations.AppDataQuery
import app.graphql.scalar.PinTouchId
import app.logging.AppLogger
import app.logging.EventType
import app.logging.LogEvent
import app.logging.ScreenName
import app.util.connectivityManager
import app.util.observableHasInternet
import app.util.sha256
import apollo.support.ApolloManager
import app.coroutines.rethrowIfCancelled
import com.zalbetia.auth.MMMobileAuthException
import com.nordebex.core.AuthError
import com.nordebex.core.DisplayState
import com.nordebex.core.FeatureState
import com.nordebex.core.LoginRequest
import com.nordebex.core.SessionFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class DefaultSessionInteractor(
    private val context: Context,
    private val backgroundScope: CoroutineScope,
    private val apolloManager: ApolloManager,
) : UserActions {
    /**
     * Connectivity collector started by subscribe and cancelled by unsubscribe; null when not
     * collecting.
     */
    private var subscriptionJob: Job? = null
    /**
     * Token refresh loop; while it is non-null, startPollingAccessToken does nothing, so at most
     * one loop is launched through it.
     */
    private var pollingJob: Job? = null
    /**
     * Single Auth instance that holds the auth state read and changed by every method here.
     */
    private val authManager = Auth(context)

    /**
     * Maps the server's pinTouchId to a FeatureState, with unknown or null values becoming
     * Disabled, and converts revalidationTimeout from seconds. For example, 300 becomes 5 minutes,
     * and a null timeout becomes a zero Duration.
     */
    private fun applyAuthPolicy(
        credentials: LocalCredentials,
        mobileApp: AppDataQuery.MobileApp,
    ): LocalCredentials =
        credentials.copy(
            status =
                when (mobileApp.pinTouchId) {
                    PinTouchId.REQUIRED -> FeatureState.Required
                    PinTouchId.OPTIONAL -> FeatureState.Optional
                    else -> FeatureState.Disabled
                },
            revalidationInterval = (mobileApp.revalidationTimeout ?: 0).toDuration(DurationUnit.SECONDS),
        )

    /**
     * Returns true when the server is usable. If applyLink returns false, the server is used as it
     * is. Otherwise discovery is run again, and a null result starts a logout with
     * ExpressServerNotFound and returns false.
     */
    private suspend fun rediscoverExpressServer(
        session: PageBridge,
        server: ExpressServer,
    ): Boolean {
        if (!server.applyLink(authManager.getCompanyInfo())) {
            AppLogger.logDebug("Session: express server imported from React")
        } else {
            AppLogger.logDebug(
                "Session: rediscovering express server using lookup identifier from preferences",
            )
            if (server.discover() == null) {
                AppLogger.logError("Session: unable to rediscover express server")
                session.startLogout(SessionFailure.ExpressServerNotFound)
                return false
            }
        }

        return true
    }

    override suspend fun fetchFreshAccessToken(
        forceRefresh: Boolean,
        session: PageBridge,
    ): String? {
        // A fresh token is only fetched for a session in the LoggedOut state, the state that
        // login, restore and refresh set once authorized; any other state yields null without
        // touching Auth.
        if (session.status != LoginState.LoggedOut) {
            return null
        }

        if (forceRefresh) {
            // Marking the auth state makes the following fetch refresh the token even if the
            // current one has not expired.
            authManager.getAuthState()?.needsTokenRefresh = true
        }

        // On success, the token is cached on the bridge. On failure, the error is logged (or a
        // placeholder when the Result carries none), a TokenRefreshFailed logout starts, and null
        // is returned.
        val freshToken = authManager.fetchFreshAccessToken()
        return freshToken
            .getOrNull()
            ?.also { session.recentAccessToken = it }
            ?: run {
                AppLogger.logError(
                    "Session: unable to fetch fresh access token",
                    freshToken.exceptionOrNull() ?: Exception("No access token"),
                )
                session.startLogout(SessionFailure.TokenRefreshFailed)
                null
            }
    }

    /**
     * Compares the SHA-256 of the entered PIN through checkPin and returns its (isValid,
     * remainingTries) pair unchanged. Credentials are updated in memory only; a correct PIN also
     * clears validationDate.
     */
    override fun validatePin(
        pin: String,
        session: PageBridge,
    ): Pair<Boolean, Int> =
        session.localCredentials
            .checkPin(pin.sha256())
            .also { (isValid, remainingTries) ->
                session.localCredentials =
                    if (isValid) {
                        session.localCredentials.copy(pinTriesRemaining = remainingTries, validationDate = null)
                    } else {
                        session.localCredentials.copy(pinTriesRemaining = remainingTries)
                    }
            }

    override suspend fun startLogout(
        maybeFailure: SessionFailure?,
        session: PageBridge,
    ) {
        // Logout only proceeds from the LoggedOut (active session) state, so a second call made
        // after LogoutInProgress is set returns here.
        if (session.status != LoginState.LoggedOut) {
            AppLogger.logError("Session: tried to log out while unauthenticated")
            return
        }

        maybeFailure?.let { AppLogger.logError("Session: session forcefully invalidated, reason=${it.name}") }
        // The reason is stored on LogoutInProgress so that normalizeStatus can later turn it into
        // Invalidated.
        session.status = LoginState.LogoutInProgress(maybeFailure)

        // A failed token revocation is only logged, and the local token and usage timestamp below
        // are cleared either way.
        authManager
            .logout()
            .onFailure { AppLogger.logError("Session: error while revoking refresh token", it) }

        session.recentAccessToken = null
        session.setLastAppUsageTimestamp(null)
    }

    override suspend fun updateLastAppUsage(session: PageBridge) {
        session.setLastAppUsageTimestamp(Clock.System.now())
    }

    override fun publishSession(session: PageBridge) {
        session.persistSafely()
    }

    override fun updateSessionTimestamp(session: PageBridge) {
        // Sets validationDate to the next revalidation point computed by LocalCredentials, then
        // saves.
        session.localCredentials = session.localCredentials.copy(validationDate = session.localCredentials.getNextRevalidation())
        session.persistSafely()
    }

    /**
     * Network or parse errors end up in the returned Result instead of being thrown. A response
     * without mobileApp leaves the credentials unchanged.
     */
    override suspend fun fetchLocalAuthConfig(session: PageBridge) =
        runCatching<Unit> {
            apolloManager.service
                .query(AppDataQuery("mm3"))
                .execute()
                .data
                ?.mobileApp
                ?.also { mobileApp: AppDataQuery.MobileApp ->
                    session.localCredentials = applyAuthPolicy(session.localCredentials, mobileApp)
                }
        }.rethrowIfCancelled()

    override fun clearPin(session: PageBridge) {
        session.localCredentials = session.localCredentials.clearPin()
        session.persistSafely()
    }

    /**
     * Loading is switched on inside runCatching and off in also, so the flag is cleared on
     * success, on the early return and on failure alike.
     */
    override suspend fun refresh(session: PageBridge) =
        runCatching<Unit> {
            session.setLoading(true)

            // A refresh needs both a discovered server and an auth state; if either is missing,
            // the reason is logged and the status falls back to Idle.
            if (session.expressServer?.discoveryResult == null || authManager.getAuthState() == null) {
                AppLogger.logError(
                    "Session: tried to refresh an invalid state (" +
                        when {
                            session.expressServer?.discoveryResult == null -> {
                                "server missing"
                            }

                            authManager.getAuthState() == null -> {
                                "auth state missing"
                            }

                            else -> {
                                "impossible"
                            }
                        },
                )
                session.status = LoginState.Idle
                return@runCatching
            }

            session.status = LoginState.LoggedOut
            // getOrThrow makes a fetchLocalAuthConfig failure the result of this call.
            session.fetchLocalAuthConfig().getOrThrow()
        }.also { session.setLoading(false) }
            .rethrowIfCancelled()

    override fun setStatusIdle(session: PageBridge) {
        session.status = LoginState.Idle
    }

    override fun setOnboardingStatus(
        onboardingStatus: DisplayState,
        session: PageBridge,
    ) {
        session.onboardStatus = onboardingStatus
        session.persistSafely()
    }

    /**
     * cancelAndJoin waits for the loop to finish before the field is cleared, so a following start
     * cannot overlap the old loop.
     */
    override suspend fun stopPollingAccessToken() {
        pollingJob?.cancelAndJoin()
        pollingJob = null
        AppLogger.logDebug("Session: stopped polling access token")
    }

    override suspend fun startPollingAccessToken(session: PageBridge) {
        pollingJob ?: run {
            pollingJob =
                backgroundScope.launch {
                    // Each pass fetches a token, then sleeps based on how long the current access
                    // token has left.
                    while (true) {
                        session.fetchToken()
                        AppLogger.logDebug("Session: polled access token")

                        // Time left until the access token expires
                        with(
                            authManager.getAuthState()
                                ?.accessTokenExpirationTime
                                ?.let { Instant.fromEpochMilliseconds(it) - Clock.System.now() }
                                ?.takeIf(Duration::isFinite),
                        ) {
                            if (this != null) {
                                // Sleeps until 30 seconds before expiry, or half the remaining
                                // time when less is left. For example, 5 minutes left gives a
                                // 4m30s wait and 20 seconds left gives 10s. An expiry already
                                // passed gives a negative duration, which delay treats as no wait.
                                delay(
                                    when {
                                        this > 30.seconds -> {
                                            this - 30.seconds
                                        }

                                        else -> {
                                            this / 2
                                        }
                                    },
                                )
                                // After the wait, the next fetchToken pass is made to refresh
                                // instead of returning the cached token.
                                authManager.getAuthState()?.needsTokenRefresh = true
                            } else {
                                // With no expiry time known, or an infinite one, it retries every
                                // 3 minutes.
                                delay(3.minutes)
                            }
                        }
                    }
                }
            AppLogger.logDebug("Session: started polling access token")
        }
    }

    /**
     * Collapses a finished logout into its resting state: a logout that had a reason becomes
     * Invalidated with that reason, and everything else, a reasonless logout included, becomes
     * Idle.
     */
    override suspend fun normalizeStatus(session: PageBridge) {
        session.status =
            when (val status = session.status) {
                is LoginState.LogoutInProgress -> status.reason?.let(LoginState::Invalidated) ?: LoginState.Idle
                else -> LoginState.Idle
            }
    }

    override suspend fun login(
        session: PageBridge,
        context: Context,
        companyId: String,
        showSignIn: Boolean,
        autoSignIn: Boolean,
    ) {
        // LoggedIn is held only while discovery and authorization run; every branch below replaces
        // it.
        session.status = LoginState.LoggedIn
        session.expressServer = ExpressServer(companyId)

        val storage = AppConfig.shared.storage
        AppLogger.addContext(
            mapOf(
                "company" to companyId.lowercase(),
                "authScheme" to storage.env.customUrlScheme,
            ),
        )

        session.expressServer
            ?.discover()
            ?.also {
                try {
                    // The prompt is left null for auto sign-in and set to Login otherwise;
                    // showSignIn is passed as useLocalLogin.
                    authManager.authorize(
                        context,
                        LoginRequest(
                            expressServerUrl = it.url,
                            companyIdentifier = it.companyIdentifier,
                            redirectURL = "${storage.env.customUrlScheme}://oauth/callback",
                            clientId = storage.env.authClientId,
                            useLocalLogin = showSignIn,
                            prompt = if (autoSignIn) null else LoginRequest.LoginPrompt.Login,
                        ),
                    )

                    session.status = LoginState.LoggedOut
                    // Signing back in to the same company keeps the stored PIN settings but resets
                    // tries and validationDate. A different company starts from new credentials,
                    // which drops the old PIN.
                    session.localCredentials =
                        when (it.companyIdentifier) {
                            session.localCredentials.validationCompanyId -> {
                                session.localCredentials.copy(pinTriesRemaining = LocalCredentials.MaxPinRetries, validationDate = null)
                            }

                            else -> {
                                LocalCredentials(validationCompanyId = it.companyIdentifier)
                            }
                        }
                    session.updateLastAppUsage()
                    session.persistSafely()

                    AppLogger.logEvent(
                        LogEvent(
                            name = EventType.LAUNCH_MODE,
                            screen = ScreenName.LOGIN_SCREEN,
                            label = "success",
                        ),
                    )
                } catch (e: MMMobileAuthException) {
                    val label =
                        when (e.message?.lowercase()) {
                            "authorizationresolver cancelled" -> "cancelled"
                            else -> "error [${e.message ?: "Auth failed"}]"
                        }
                    AppLogger.logEvent(
                        LogEvent(
                            name = EventType.LAUNCH_MODE,
                            screen = ScreenName.LOGIN_SCREEN,
                            label = label,
                        ),
                    )
                    session.status = LoginState.Idle
                } catch (e: Exception) {
                    AppLogger.logError("Login failed with Exception: $e")
                    val label = e.localizedMessage ?: e.message ?: ""
                    AppLogger.logEvent(
                        LogEvent(
                            name = EventType.LAUNCH_MODE,
                            screen = ScreenName.LOGIN_SCREEN,
                            label = "error [$label]",
                        ),
                    )
                    // Any other exception is reported to the UI as invalid credentials.
                    session.status = LoginState.LoginFailed(AuthError.InvalidCredentials)
                }
            }
            ?: run {
                // A null discovery result means the company ID did not resolve to a server.
                session.status = LoginState.LoginFailed(AuthError.UnknownServer)
                AppLogger.logEvent(
                    LogEvent(
                        name = EventType.LAUNCH_MODE,
                        screen = ScreenName.LOGIN_SCREEN,
                        label = "error [Company ID is invalid]",
                    ),
                )
            }
    }

    /**
     * Rebuilds the session from the stored auth state, the express server and the bridge's saved
     * JSON. It always returns true, so callers read the outcome from session.status.
     */
    override suspend fun restore(session: PageBridge): Boolean {
        val data = session.valueJson
        val authState = authManager.getAuthState()
        val page =
            ExpressServer().run {
                val enabled = restore()
                val cmsIdentifierUserInput = PreferenceStore.getSharedInstance().getExpressLookupIdentifierUserInput() ?: ""
                // With an auth state present, the server is looked up again from the user-entered
                // identifier when the stored server is not enabled or its identifier differs from
                // a non-empty user entry. A failed lookup gives a null server.
                if (authState != null &&
                    (
                        !enabled ||
                            (
                                cmsIdentifierUserInput.isNotEmpty() &&
                                    lookupIdentifier != cmsIdentifierUserInput
                            )
                    )
                ) {
                    return@run ExpressServer(cmsIdentifierUserInput).takeIf { rediscoverExpressServer(session, it) }
                }

                takeIf { enabled }
            }

        session.expressServer = page

        when {
            // A session is only restored as active when both an authorized state and a server
            // exist. Every other combination ends Idle with no cached token.
            authState?.isAuthorized == true && page != null -> {
                AppLogger.logInfo("Session: valid state restored")
                session.status = LoginState.LoggedOut
                session.recentAccessToken = authState.lastTokenResponse?.accessToken
            }
            else -> {
                when {
                    authState?.isAuthorized == true -> {
                        AppLogger.logError("Session: error while restoring (auth state present but server missing/invalid?)")
                    }

                    page != null -> {
                        AppLogger.logInfo("Session: error while restoring (server present but auth state missing/invalid?)")
                    }
                }

                session.status = LoginState.Idle
                session.recentAccessToken = null
            }
        }

        // Fields that are absent or fail to parse keep the current values on the bridge, except
        // onboardingStatus, which falls back to NotDisplayed.
        data?.optJSONObject("localCredentials")?.also {
            LocalCredentials.fromJson(it)?.also { controller ->
                session.localCredentials = controller
            }
        }

        data?.optJSONObject("tutorialCallouts")?.also {
            TutorialCallouts.fromJson(it)?.also { settings ->
                session.tutorialCallouts = settings
            }
        }

        DisplayState.values().find { it.name == data?.optString("onboardingStatus") }
            ?.let { session.onboardStatus = it } ?: run { session.onboardStatus = DisplayState.NotDisplayed }

        data?.optLong("lastAppUsageTimestamp")?.also {
            session.setLastAppUsageTimestamp(Instant.fromEpochMilliseconds(it))
        }

        data?.optLong("firstRunTimestamp")?.also {
            session.setFirstRunTimestamp(Instant.fromEpochMilliseconds(it))
        }

        return true
    }

    override fun subscribe(session: PageBridge) {
        // Each connectivity value is copied to the bridge until unsubscribe cancels the job.
        subscriptionJob =
            context.connectivityManager().observableHasInternet()
                .onEach { session.internetStatus = it }
                .launchIn(backgroundScope)
    }

    override fun unsubscribe(session: PageBridge) {
        subscriptionJob?.cancel()
        subscriptionJob = null
    }

    override fun updatePinLock(
        pin: String,
        biometricEnabled: Boolean,
        session: PageBridge,
    ) {
        // Saves a new PIN hash with a full try count and no validationDate. The credentials are
        // bound to the discovered company when there is one, and otherwise keep their previous
        // company.
        session.localCredentials =
            session.localCredentials.copy(
                biometricEnabled = biometricEnabled,
                pinSHA256 = pin.sha256(),
                pinTriesRemaining = LocalCredentials.MaxPinRetries,
                validationCompanyId = session.expressServer?.discoveryResult?.companyIdentifier ?: session.localCredentials.validationCompanyId,
                validationDate = null,
            )
        session.persistSafely()
    }

    override suspend fun verifyBiometric(
        context: Context,
        activity: FragmentActivity,
        title: String,
        description: String,
        cancelText: String,
        session: PageBridge,
    ) {
        // Without strong biometrics available, the method returns without prompting or changing
        // anything.
        if (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
            BiometricManager.BIOMETRIC_SUCCESS
        ) {
            // The coroutine suspends until the prompt ends with an error (false) or a success
            // (true). onAuthenticationFailed is not overridden, so a rejected attempt keeps the
            // prompt open rather than resuming.
            suspendCoroutine<Boolean?> { continuation ->
                BiometricPrompt(
                    activity,
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationError(
                            errorCode: Int,
                            errString: CharSequence,
                        ) {
                            super.onAuthenticationError(errorCode, errString)
                            continuation.resume(false)
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            super.onAuthenticationSucceeded(result)
                            continuation.resume(true)
                        }
                    },
                ).authenticate(
                    BiometricPrompt.PromptInfo
                        .Builder()
                        .setTitle(title)
                        .setSubtitle(description)
                        .setNegativeButtonText(cancelText)
                        .build(),
                )
            }.takeIf { it == true }?.also {
                // A successful scan resets the PIN tries and clears validationDate, in memory
                // only; cancel and errors leave the credentials unchanged.
                session.localCredentials =
                    session.localCredentials.copy(
                        pinTriesRemaining = LocalCredentials.MaxPinRetries,
                        validationDate = null,
                    )
            }
        }
    }

    override fun updateTutorialCallouts(
        menuTabButton: Boolean,
        reorderTabsButton: Boolean,
        session: PageBridge,
    ) {
        // Replaces both callout flags together and saves the session.
        session.tutorialCallouts =
            session.tutorialCallouts.copy(
                menuTabButton = menuTabButton,
                reorderTabsButton = reorderTabsButton,
            )
        session.persistSafely()
    }
}

/*
 * Coordinates the app's shared state holders and keeps them in step with each other, the network
 * client and the process lifecycle. The nine holders come in through the constructor; the
 * secondary constructors build the default ones around one ApolloManager. push() calls onResume(),
 * which starts flow subscriptions on backgroundScope, stores their jobs in subscriptions and
 * registers this object as a process lifecycle observer. flush() and onPause() cancel those jobs
 * and remove the observer. restore() sets status to Restored, and the subscriptions on statusFlow
 * then start onRestoreFinished and fetchFreshData, which end in Refreshed or Corrupted. The
 * status, the subscriptions set and the pushRegistration job are shared by the handlers below.
 */
package com.nordebex.core

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zalbetia.notifications.Notifications
import com.nordebex.PinnedOkHttpClientFactory
import com.nordebex.react.AuroraEventDispatcher
import com.nordebex.util.Availability
import com.nordebex.util.CompositeException
import com.nordebex.util.DeviceInfo
import crashreport.MDHandler
import crashreport.MDHandlerConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import app.logging.AppLogger
import flows.addTo
import flows.bindTo
import flows.zipWithPrevious
import apollo.support.ApolloManager
import app.auth.ActionSource
import app.auth.AppSession
import app.auth.AppState
import app.auth.AsyncFlagSource
import app.auth.AuthenticatedHost
import app.auth.BooleanStateProvider
import app.auth.CipherKeyProvider
import app.auth.ContainerModeConfiguration
import app.auth.DefaultApplicationGroupCollection
import app.auth.DefaultLocale
import app.auth.DefaultSession
import app.auth.DefaultUser
import app.auth.ExpressServerConfig
import app.auth.FeatureFlags
import app.auth.FileContainer
import app.auth.FilterState
import app.auth.FlowAsState
import app.auth.Language
import app.auth.LifecycleListener
import app.auth.LoginState
import app.auth.MobileConfig
import app.auth.MobileConfigValues
import app.auth.NotifierState
import app.auth.OptionalTabs
import app.auth.PersistableState
import app.auth.PreferenceStore
import app.auth.Role
import app.auth.AppConfig
import app.auth.ServiceSettings
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.StateDelegate
import app.auth.UserFlows
import app.auth.WebViewStateProvider

/**
 * Application state in single repository
 */
class DefaultAppState(
    private val context: Context,
    private val mainScope: CoroutineScope,
    private val backgroundScope: CoroutineScope,
    private val apolloManager: ApolloManager,
    session: ObservableSession,
    user: AppSession,
    notifierRegistration: BooleanStateProvider,
    applicationGroupCollection: SessionStateSource,
    mobileConfig: WebViewStateProvider,
    featureFlags: ActionSource,
    debugSettings: UserFlows,
    locale: CipherKeyProvider,
    webViewData: AuthenticatedHost
) : AppState, // [AppState] the holders as the screens read them, push / flush for app configuration
    LifecycleEventObserver, // [LifecycleEventObserver] for app process lifecycle
    AsyncFlagSource,
    LifecycleListener {
    /**
     * Creates a new ApolloManager and passes it to the private constructor, so every default
     * holder built there gets the same manager instance.
     */
    constructor(
        context: Context,
        mainScope: CoroutineScope, // main scope for UI tasks
        backgroundScope: CoroutineScope  // default scope for background tasks
    ) : this(
        context,
        mainScope,
        backgroundScope,
        ApolloManager(),
    )

    /**
     * Builds the default holder implementations and passes the same apolloManager to each one that
     * takes it. Base URL, role id, cache clearing and token refresh are set on that manager by
     * this class. ServiceSettings and FilterState get no manager.
     */
    private constructor(
        context: Context,
        mainScope: CoroutineScope,
        backgroundScope: CoroutineScope,
        apolloManager: ApolloManager
    ) : this(
        context,
        mainScope,
        backgroundScope,
        apolloManager,
        DefaultSession(context, backgroundScope, apolloManager),
        DefaultUser(context, apolloManager, backgroundScope),
        NotifierState(context, apolloManager),
        DefaultApplicationGroupCollection(apolloManager),
        MobileConfig(apolloManager),
        FeatureFlags(apolloManager),
        ServiceSettings(),
        DefaultLocale(apolloManager),
        FilterState(),
    )

    /**
     * Runs before the property declarations below, so the session named in the lambda is the
     * constructor parameter, not the delegated property. The delegate behind that property is
     * created only after this block.
     */
    init {
        // Gives the manager a way to get a token, forced or not, through the session holder.
        apolloManager.setRefreshTokenAction { forceRefresh -> session.fetchToken(forceRefresh) }
    }

    /**
     * Each holder is wrapped in a StateDelegate, and the matching override reads through it with
     * by-delegation. The class refers to its holders only through these overrides.
     */
    private val sessionState = StateDelegate.create(session)
    override val session: ObservableSession by sessionState
    private val userState = StateDelegate.create(user)
    override val user: AppSession by userState
    private val notifierRegistrationState = StateDelegate.create(notifierRegistration)
    override val notifierRegistration: BooleanStateProvider by notifierRegistrationState
    private val applicationGroupCollectionState = StateDelegate.create(applicationGroupCollection)
    override val applicationGroupCollection: SessionStateSource by applicationGroupCollectionState
    private val mobileConfigState = StateDelegate.create(mobileConfig)
    override val mobileConfig: WebViewStateProvider by mobileConfigState
    private val featureFlagsState = StateDelegate.create(featureFlags)
    override val featureFlags: ActionSource by featureFlagsState
    private val debugSettingsState = StateDelegate.create(debugSettings)
    override val debugSettings: UserFlows by debugSettingsState
    private val localeState = StateDelegate.create(locale)
    override val locale: CipherKeyProvider by localeState
    private val webViewDataState = StateDelegate.create(webViewData)
    override val webViewData: AuthenticatedHost by webViewDataState

    /**
     * Statuses are compared with < elsewhere, so the declaration order of RestoreState
     * constants is part of the logic.
     */
    private val statusState = StateDelegate.create(RestoreState.Unconfigured)
    /**
     * Assigning to this property writes into statusState, so the statusFlow subscriptions set up
     * in onResume see the change. Because the setter is public, a write from outside this class
     * triggers the same reactions.
     */
    var status: RestoreState by statusState

    /**
     * Calls statusState.asFlow() again on each read, so each subscriber gets the flow from its own
     * call.
     */
    val statusFlow: FlowAsState<RestoreState> get() = statusState.asFlow()

    /**
     * Returns the same flow as statusFlow.
     */
    override fun observeRestoreState(): FlowAsState<RestoreState> = statusFlow

    /**
     * Holds every job started by onResume and registerPushDevice, so onPause can cancel them as a
     * group.
     */
    private val subscriptions = mutableSetOf<Job>()

    /**
     * Reads MDHandler.shared on each access and does not cache it.
     */
    private val digitalInterceptManager: MDHandler
        get() = MDHandler.shared

    /**
     * Notifies each holder that implements LifecycleListener, cancels all subscription jobs, and
     * then removes this object from the process lifecycle.
     */
    override fun onPause() {
        // state classes
        sequenceOf(
            session,
            featureFlags,
            mobileConfig,
            locale,
            user,
            debugSettings,
            applicationGroupCollection,
            notifierRegistration,
            webViewData
        ).filterIsInstance<LifecycleListener>().forEach(LifecycleListener::onPause)

        // Set.onEach returns the set itself, so cancel and clear happen in one chain.
        // pushRegistration is in the set and gets cancelled here too. Job.isActive becomes false
        // as soon as cancel is called, so a later registerPushDevice starts a new registration.
        subscriptions.onEach { it.cancel() }.clear()

        // Androidx Lifecycle requires observers to be added and removed on the main thread, so the
        // removal is launched on mainScope. It can therefore finish after onPause has returned.
        mainScope.launch {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@DefaultAppState)
        }
    }

    /**
     * Configures the state only when the status is declared before Configured. From Unconfigured,
     * the first call flushes the logger, starts the subscriptions and sets Configured. A second
     * call only logs a warning, so the subscriptions are never started twice. The value argument
     * is not read.
     */
    override fun push(value: Unit) {
        AppLogger.logInfo("AppState: configure")
        if (status < RestoreState.Configured) {
            AppLogger.flush()
            onResume()
            // Status is set only after onResume, so the statusFlow subscriptions already exist
            // when the status moves to Configured.
            status = RestoreState.Configured
        } else {
            AppLogger.logWarning("AppState: already configured")
        }
    }

    /**
     * Tears down the configuration. The finally block sets the status back to Unconfigured even if
     * a holder's onPause throws, so a later push can configure the state again.
     */
    override fun flush() {
        try {
            AppLogger.logInfo("AppState: unconfigure")
            // unsubscribe lifecycle listener
            onPause()

            // state classes
            sequenceOf(
                session,
                featureFlags,
                mobileConfig,
                locale,
                user,
                debugSettings,
                applicationGroupCollection,
                notifierRegistration,
                webViewData
            ).filterIsInstance<LifecycleListener>().forEach(LifecycleListener::onPause)
        } finally {
            status = RestoreState.Unconfigured
        }
    }

    /**
     * Every chain is bound to the process lifecycle owner, collected on backgroundScope and
     * recorded in subscriptions for onPause. Each handler runs inside onEach, so one chain handles
     * its next value only after the current handler has returned.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun onResume() {
        val owner = ProcessLifecycleOwner.get()

        // The first distinctUntilChanged drops repeated discovery values. transformLatest skips a
        // null discovery or server, so the last URL stays in place. The second
        // distinctUntilChanged avoids calling setBaseUrl again with an equal server.
        session.observeExpressServer()
            .distinctUntilChanged()
            .flatMapLatest { expressServer -> expressServer?.discoveryResultFlow ?: emptyFlow() }
            .transformLatest { discovery -> discovery?.let { emit(it) } }
            .distinctUntilChanged()
            .bindTo(owner)
            .onEach(::onExpressServerDiscovered)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Has no distinctUntilChanged, so a new feature-flag state that carries the same flag
        // value calls setWebAppEnabled again with that value.
        featureFlags.asStateFlow()
            .map { it.enableFalkorWebApiGateway }
            .bindTo(owner)
            .onEach(::onFalkorFlagToggled)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Each value of the pinning debug setting is forwarded to onCertificatePinningToggled,
        // which hands it to the client factory.
        debugSettings.getCertificatePinningEnabledFlow()
            .bindTo(owner)
            .onEach(::onCertificatePinningToggled)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Passes each service version override from the debug settings straight to the manager,
        // including repeated values.
        debugSettings.getCompositionServiceVersionFlow()
            .bindTo(owner)
            .onEach { endpoint -> apolloManager.setServiceVersionOverride(endpoint) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // combine emits only after all three sources have emitted once, and then on any change in
        // one of them. Its arguments go into ContainerModeConfiguration in the order feature flag,
        // hybrid flag, debug setting.
        combine(
            featureFlags.asStateFlow().map { it.enableMobileEnhancedWebview },
            mobileConfig.stateFlow().map { it.isMobileHybridEnabled },
            debugSettings.getPlatformNativeDebugSettingFlow()
        ) { isFeatureFlagEnabled, isMobileConfigEnabled, override ->
            ContainerModeConfiguration(isFeatureFlagEnabled, isMobileConfigEnabled, override)
        }
            .bindTo(owner)
            .onEach(::onContainerModeConfigurationReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Each masked id is forwarded to onUserMaskedIdReceived, which switches the per-user file
        // container.
        user.maskedIdFlow
            .bindTo(owner)
            .onEach(::onUserMaskedIdReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // The filter drops a pair whose previous role is null, and it drops a role that repeats.
        // The roles A, A, B therefore make a single call with (A, B). Because null is already
        // filtered out, the Role.EMPTY fallback only satisfies the type; EMPTY arrives as
        // previousRole only when the flow itself emitted Role.EMPTY.
        user.currentRoleFlow
            .bindTo(owner)
            .zipWithPrevious()
            .filter { (previousRole, newRole) -> previousRole != null && previousRole != newRole }
            .onEach { (previousRole, newRole) -> onUserRoleChanged(previousRole ?: Role.EMPTY, newRole) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Each identification status is handed to onUserIdentificationStatusReceived, which may
        // start a logout.
        user.identificationStatusFlow
            .bindTo(owner)
            .onEach(::onUserIdentificationStatusReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Null containers are skipped, and an equal container arriving twice does not restore the
        // holders twice.
        FileContainer.getContainerHolderRef()
            .filterNotNull()
            .distinctUntilChanged()
            .bindTo(owner)
            .onEach(::onUserFilePersistenceManagerReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Fires when the status enters Restored from null or from any constant declared before
        // Restored, for example Configured to Restored. Whether a move from Corrupted or Refreshed
        // counts depends on where those constants are declared relative to Restored.
        statusFlow
            .bindTo(owner)
            .zipWithPrevious()
            .filter { (previous, current) ->
                (previous == null || previous < RestoreState.Restored) && current == RestoreState.Restored
            }
            .onEach { onRestoreFinished() }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // fetch fresh data once the state is restored and the session is authenticated
        combine(
            statusFlow.zipWithPrevious(),
            session.observeStatus().map { it == LoginState.LoggedOut }
        ) { (_, current), isAuthenticated ->
            current == RestoreState.Restored && isAuthenticated
        }
            .bindTo(owner)
            .onEach { shouldFetch ->
                if (shouldFetch) {
                    // Runs when the latest status is Restored and the session status equals
                    // LoginState.LoggedOut. fetchFreshData ends by setting Refreshed or Corrupted,
                    // which makes the condition false again. refresh() and onUserRoleChanged both
                    // set Restored, so they can start this fetch again.
                    fetchFreshData()
                }
            }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Reconfigures the digital intercept whenever the feedback-screen flag or the user id
        // changes. An empty id is ignored by the handler.
        combine(
            featureFlags.asStateFlow().map { it.enableMMFeedbackScreen },
            user.idFlow
        ) { isEnabled, userId -> isEnabled to userId }
            .bindTo(owner)
            .onEach { (isEnabled, userId) -> onDigitalInterceptToggled(isEnabled, userId) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // This is added after the chains above are launched. A new lifecycle observer is brought
        // up to the owner's current state, so if the process has already started, ON_START is
        // delivered and onForegroundTransitionStarted runs.
        mainScope.launch {
            owner.lifecycle.addObserver(this@DefaultAppState)
        }

        // The filter keeps only real language changes with a known previous value, so the previous
        // ?: current fallback is never taken.
        locale.observeLanguage()
            .bindTo(owner)
            .zipWithPrevious()
            .filter { (previous, current) -> previous != null && previous != current }
            .onEach { (previous, current) -> onLanguageChanged(previous ?: current, current) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Forwards every status pair, including the first one, whose previous value may be null.
        // The handlers run one after another, so a login or logout handler finishes before the
        // next status pair is looked at.
        session.observeStatus()
            .bindTo(owner)
            .zipWithPrevious()
            .onEach { (previous, current) -> onSessionStatusChanged(previous, current) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Forwards every pair of network states; the handler acts only on a move from Unavailable
        // to Available.
        session.getNetworkState()
            .bindTo(owner)
            .zipWithPrevious()
            .onEach { (previous, current) -> onInternetStatusChanged(previous, current) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Each mobile config state updates the logging context and the SSO setting of the session.
        mobileConfig.stateFlow()
            .bindTo(owner)
            .onEach(::onMobileConfigReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // observe the notification permission only while it is relevant
        combine(
            session.observeStatus(),
            session.observeOnboardingStatus(),
            featureFlags.asStateFlow().map { it.enableNotificationSidebar }
        ) { sessionStatus, onboardingStatus, areNotificationsAvailable ->
            sessionStatus == LoginState.LoggedOut && onboardingStatus == DisplayState.Finished && areNotificationsAvailable
        }
            .transformLatest { shouldObserve ->
                if (shouldObserve) {
                    // When the condition turns false, transformLatest cancels this emitAll and
                    // emits nothing, so status updates stop arriving without any disable call. The
                    // catch below is placed before bindTo: an error is logged and ends this chain
                    // for good, until onResume runs again.
                    emitAll(user.notificationStatusFlow)
                }
            }
            .catch { error -> AppLogger.logError("AppState: notification permission flow failed", error) }
            .bindTo(owner)
            .onEach(::onUserNotificationStatusChanged)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // The holders are resumed only after every subscription above has been started.
        sequenceOf(
            session,
            featureFlags,
            mobileConfig,
            locale,
            user,
            debugSettings,
            applicationGroupCollection,
            notifierRegistration,
            webViewData
        ).filterIsInstance<LifecycleListener>().forEach(LifecycleListener::onResume)
    }

    /**
     * Restores all state holders
     */
    override suspend fun restore(): Boolean {
        // Reloads the user's file container before any holder restores.
        AppLogger.logInfo("AppState: restore")
        FileContainer.reloadUser()

        // debugSettings and then session are restored one after the other, before the rest. Their
        // results do not count toward the returned value.
        debugSettings.restore()
        session.restore()

        // Sequence.minus takes session and debugSettings out, because they were already restored
        // above.
        val restorables = sequenceOf(
            session,
            featureFlags,
            mobileConfig,
            locale,
            user,
            debugSettings,
            applicationGroupCollection,
            notifierRegistration,
            webViewData
        ).filterIsInstance<AsyncFlagSource>() - session - debugSettings

        // The remaining holders restore at the same time. The result is true only if each of them
        // returns true, and it is also true when none is left. If one throws, coroutineScope
        // rethrows the error and the status is not changed.
        val isRestored = coroutineScope {
            restorables.map { async { it.restore() } }.toList().awaitAll().all { it }
        }

        // Restored is set even when the result is false; the Boolean only goes to the caller. This
        // assignment is what starts onRestoreFinished and, with a matching session status,
        // fetchFreshData.
        status = RestoreState.Restored
        return isRestored
    }

    /**
     * Set loaded successfully, so fresh data is fetched again (the retry after Corrupted)
     */
    override fun refresh() {
        // From Corrupted, this makes the fetch subscription in onResume run fetchFreshData again,
        // provided the session status equals LoginState.LoggedOut.
        status = RestoreState.Restored
    }

    /**
     * Some errors during load
     */
    override fun reset() {
        // Nothing in this class reacts to Corrupted directly; it only changes the results of the <
        // checks against other statuses.
        status = RestoreState.Corrupted
    }

    /**
     * The handlers suspend, so each event is launched on backgroundScope and the callback returns
     * at once. Each event gets its own launch, so the handlers for ON_PAUSE and ON_STOP are not
     * run one after the other.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        backgroundScope.launch {
            when (event) {
                Lifecycle.Event.ON_START -> onForegroundTransitionStarted()
                Lifecycle.Event.ON_PAUSE -> willEnterBackgroundOrTerminate()
                Lifecycle.Event.ON_STOP -> onBackgroundTransitionFinished()
                else -> Unit
            }
        }
    }

    /**
     * Packs the arguments into MDHandlerConfig with companyId placed before companyName, which is
     * the reverse of this method's parameter order.
     */
    private fun configureDigitalIntercept(
        companyName: String,
        companyId: String,
        activeRole: Role,
        primaryRole: Role,
        isEnabled: Boolean,
        loginTime: Instant
    ) {
        // Every call pushes a complete configuration, not just the fields that changed.
        digitalInterceptManager.push(
            MDHandlerConfig(companyId, companyName, activeRole, primaryRole, isEnabled, loginTime)
        )
    }

    /**
     * Without a last-usage timestamp, isSessionStale returns false and nothing happens. A stale
     * session clears the caches before the logout starts.
     */
    private suspend fun refreshSessionIfStale() {
        if (isSessionStale()) {
            apolloManager.clearCaches()
            session.startLogout()
        }
    }

    /**
     * Starts seven tasks at the same time and collects their Results. A reload that returns a
     * failed Result does not cancel the other tasks. A task that throws instead cancels its
     * siblings through coroutineScope and leaves the status unchanged. For example, if the user
     * and locale reloads both fail, the two errors are wrapped in one CompositeException, logged,
     * and the status becomes Corrupted.
     */
    private suspend fun fetchFreshData() {
        AppLogger.logInfo("AppState: fetchFreshData")
        val results = coroutineScope {
            val tasks = mutableListOf<Deferred<Result<Unit>>>()
            val userTask = async { user.reload() }
            tasks.add(userTask)
            val featureFlagsTask = async { featureFlags.reload() }
            tasks.add(featureFlagsTask)
            tasks.add(async { mobileConfig.reload() })
            tasks.add(async { locale.reload() })
            // FetchFreshAuthConfig is passed as the async block, so it must be a suspend function
            // on CoroutineScope that returns Result<Unit>.
            tasks.add(async(block = FetchFreshAuthConfig(this@DefaultAppState)))
            tasks.add(async {
                // Waits for the user reload, whether it succeeded or failed, before registering.
                // The registration runs as its own job and is not awaited, so this task always
                // reports success.
                userTask.await()
                registerPushDevice()
                Result.success(Unit)
            })
            tasks.add(async {
                featureFlagsTask.await()
                userTask.await()
                // Runs after the feature-flag and user reloads have finished, because
                // navigationOptions and currentRole read from those holders.
                applicationGroupCollection.fetchApplications(user.currentRole, navigationOptions())
            })
            tasks.awaitAll()
        }
        val errors = results.mapNotNull { it.exceptionOrNull() }
        val newStatus = if (errors.isNotEmpty()) {
            val error = errors.singleOrNull()
                ?: CompositeException("Multiple errors occurred during bootstrap", errors)
            AppLogger.logError("fetchFreshData: one or more tasks failed", error)
            RestoreState.Corrupted
        } else {
            RestoreState.Refreshed
        }
        status = newStatus
    }

    /**
     * Stops token polling and stamps the session before detaching the user. Persisting runs last,
     * after the timestamp update.
     */
    internal suspend fun onBackgroundTransitionFinished() {
        AppLogger.logInfo("AppState: onBackgroundTransitionFinished")
        session.stopPollingAccessToken()
        session.updateSessionTimestamp()
        user.detach()
        session.persistSafely()
    }

    internal fun onCertificatePinningToggled(isEnabled: Boolean) {
        AppLogger.logInfo("AppState: onCertificatePinningToggled")
        // Passes the application context rather than the current context, together with the flag,
        // as a single pair.
        PinnedOkHttpClientFactory.push(context.applicationContext to isEnabled)
    }

    /**
     * Outside Store builds, the debug setting decides: PlatformNative means on, React means off,
     * and Unset falls back to the configuration. In Store builds the debug setting is ignored. For
     * example, feature flag true, hybrid false and Unset gives false.
     */
    internal fun onContainerModeConfigurationReceived(configuration: ContainerModeConfiguration) {
        AppLogger.logInfo("AppState: onContainerModeConfigurationReceived [$configuration]")
        // Both the feature flag and the hybrid setting must be true for the configuration to
        // enable the mode.
        val isEnabledByConfiguration = configuration.enhancedWebViewFeatureFlag && configuration.hybridEnabled
        val containerModeManager = PreferenceStore.getSharedInstance()
        val isEnabled = if (AppConfig.shared.storage.env.buildEnv != ReleaseChannel.Store) {
            when (configuration.platformNativeDebugSetting) {
                UiFramework.PlatformNative -> true
                UiFramework.React -> false
                UiFramework.Unset -> isEnabledByConfiguration
            }
        } else {
            isEnabledByConfiguration
        }
        containerModeManager.setPlatformNativeEnabled(isEnabled)
    }

    /**
     * An empty user id means there is no user yet, so the intercept stays unconfigured. The
     * first-run timestamp of the session is used as the login time.
     */
    private fun onDigitalInterceptToggled(isEnabled: Boolean, userId: String) {
        AppLogger.logInfo("AppState: onDigitalInterceptToggled")
        if (userId.isEmpty()) {
            return
        }
        configureDigitalIntercept(
            user.companyName,
            user.companyIdentifier,
            user.currentRole,
            user.primaryRole,
            isEnabled,
            session.getFirstRunTimestamp()
        )
    }

    internal fun onExpressServerDiscovered(expressServer: ExpressServerConfig) {
        AppLogger.logInfo("AppState: onExpressServerDiscovered")
        // Receives only non-null servers with changed values, because of the filtering in
        // onResume.
        apolloManager.setBaseUrl(expressServer.url)
    }

    internal fun onFalkorFlagToggled(isEnabled: Boolean) {
        AppLogger.logInfo("AppState: onFalkorFlagToggled")
        apolloManager.setWebAppEnabled(isEnabled)
    }

    /**
     * The stale check runs first and may start a logout. After that, the user is attached and
     * polling starts only when the session status equals LoginState.LoggedOut. A failed
     * notification refresh is only logged.
     */
    internal suspend fun onForegroundTransitionStarted() {
        AppLogger.logInfo("AppState: onForegroundTransitionStarted")
        refreshSessionIfStale()
        if (session.status != LoginState.LoggedOut) {
            return
        }
        user.attach()
        session.startPollingAccessToken()
        val error = user.refreshNotificationStatus().exceptionOrNull()
        if (error != null) {
            AppLogger.logError("Error while refreshing notification status", error)
        }
    }

    /**
     * Acts only on Unavailable followed by Available. Any other pair, including one with a null
     * previous value, returns at once. A failed session reload marks the state Corrupted.
     */
    private suspend fun onInternetStatusChanged(previous: Availability?, current: Availability) {
        AppLogger.logInfo("AppState: onInternetStatusChanged")
        if (previous != Availability.Unavailable || current != Availability.Available) {
            return
        }
        val error = session.reload().exceptionOrNull()
        if (error != null) {
            AppLogger.logError("onInternetStatusChanged: error while refreshing session", error)
            status = RestoreState.Corrupted
        }
    }

    /**
     * The logging context and the language event are always updated. User data and applications
     * are reloaded only when the session status equals LoginState.LoggedOut.
     */
    private suspend fun onLanguageChanged(previous: Language, current: Language) {
        AppLogger.logInfo("AppState: onLanguageChanged")
        if (current == previous) {
            return
        }
        AppLogger.addContext(mapOf("language" to current.tag.localeTag))
        AuroraEventDispatcher.getInstance().sendLanguageChange(current.tag.aliases.toList())
        if (session.status != LoginState.LoggedOut) {
            return
        }
        // Both reloads run at the same time. As in fetchFreshData, one error is logged on its own
        // and several are wrapped in a CompositeException, and either case sets Corrupted.
        val results = coroutineScope {
            awaitAll(
                async { user.reload() },
                async { applicationGroupCollection.fetchApplications(user.currentRole, navigationOptions()) }
            )
        }
        val errors = results.mapNotNull { it.exceptionOrNull() }
        if (errors.isNotEmpty()) {
            val error = errors.singleOrNull()
                ?: CompositeException("Multiple errors occurred during language change", errors)
            AppLogger.logError("onLanguageChanged: failed to refresh data after language change", error)
            status = RestoreState.Corrupted
        }
    }

    /**
     * Returns without adding logging context or registering when no token can be fetched.
     */
    private suspend fun onLoginFinished() {
        AppLogger.logInfo("AppState: onLoginFinished")
        if (session.fetchToken() == null) {
            return
        }
        val deviceInfo = DeviceInfo.shared
        // Falls back to "unknown" when discovery has no company identifier. The value is
        // lowercased below.
        val companyName = session.expressServer?.discoveryResult?.companyIdentifier ?: "unknown"
        AppLogger.addContext(
            mapOf(
                "apiLevel" to deviceInfo.osVersion,
                "appName" to deviceInfo.productName,
                "appVersion" to deviceInfo.appVersion,
                "authScheme" to AppConfig.shared.storage.env.customUrlScheme,
                "bundleId" to "fr-${deviceInfo.packageName}",
                "company" to companyName.lowercase(),
                "deviceInfo" to deviceInfo.model,
                "tablet" to (deviceInfo.formFactor == DeviceInfo.FormFactor.Tablet).toString(),
                "versions" to deviceInfo.versionName,
            )
        )
        // The registration follows the push token for as long as the app state lives, so it runs
        // beside the session-status handling instead of holding it up.
        registerPushDevice()
    }

    /**
     * Clears the network caches first. All holder clears then run at the same time, and
     * coroutineScope waits for them before the file containers are reset and the cache container
     * is emptied.
     */
    private suspend fun onLogoutFinished() {
        AppLogger.logInfo("AppState: onLogoutFinished")
        apolloManager.clearCaches()
        coroutineScope {
            sequenceOf(
                session,
                featureFlags,
                mobileConfig,
                locale,
                user,
                debugSettings,
                applicationGroupCollection,
                notifierRegistration,
                webViewData
            )
                .filterIsInstance<PersistableState>()
                .filter { it !is UserFlows }
                .forEach { clearable -> launch { clearable.clearState() } }
        }
        FileContainer.resetContainers()
        FileContainer.getCacheContainer().clearContents()
    }

    /**
     * The four steps run at the same time, and the session is cleared only after all of them have
     * finished. pushRegistration is cancelled without waiting for the job to end.
     */
    private suspend fun onLogoutStarted() {
        AppLogger.logInfo("AppState: onLogoutStarted")
        coroutineScope {
            launch { pushRegistration?.cancel(); notifierRegistration.disable() }
            launch { applicationGroupCollection.clearSelection() }
            launch { session.persistSafely() }
            launch { digitalInterceptManager.flush() }
        }
        session.clearSession()
    }

    /**
     * Adds the mobile config flags to the logging context as strings and passes the SSO flag on to
     * the session.
     */
    internal fun onMobileConfigReceived(config: MobileConfigValues) {
        AppLogger.addContext(
            mapOf(
                "hybridMode" to config.isMobileHybridEnabled.toString(),
                "isMM3Enabled" to config.isMM3Enabled.toString(),
                "isVoices2Enabled" to config.isVoices2Enabled.toString(),
                "isSSOEnabled" to config.isSSOEnabled.toString(),
                "isExternalLinkDisabled" to config.isExternalLinksDisabled.toString(),
            )
        )
        session.setSsoEnabled(config.isSSOEnabled)
    }

    /**
     * Enabled starts a registration, which does nothing if one is already running. Any other
     * status cancels the registration and disables the notifier.
     */
    internal suspend fun onUserNotificationStatusChanged(permissionStatus: Notifications.PermissionStatus) {
        AppLogger.logInfo("AppState: onUserNotificationStatusChanged")
        when (permissionStatus) {
            Notifications.PermissionStatus.Enabled -> registerPushDevice()
            else -> {
                pushRegistration?.cancel()
                notifierRegistration.disable()
            }
        }
    }

    /**
     * The stale check must come before updateLastAppUsage, because it reads the old timestamp. For
     * example, if the app was last used 40 days ago, a logout starts; if the timestamp were
     * updated first, the session would never count as stale here.
     */
    private suspend fun onRestoreFinished() {
        AppLogger.logInfo("AppState: onRestoreFinished")
        refreshSessionIfStale()
        session.updateLastAppUsage()
    }

    /**
     * The checks are tried in order and the first match returns. Entering LoginState.LoggedOut
     * runs onLoginFinished. Entering LogoutInProgress runs onLogoutStarted. Leaving
     * LogoutInProgress for any other status runs onLogoutFinished. A move from LogoutInProgress
     * straight to LoggedOut takes only the first branch.
     */
    private suspend fun onSessionStatusChanged(previous: LoginState?, current: LoginState) {
        AppLogger.logInfo("AppState: onSessionStatusChanged")
        val authenticated = LoginState.LoggedOut
        if (previous != authenticated && current == authenticated) {
            onLoginFinished()
            return
        }
        val wasLoggingOut = previous is LoginState.LogoutInProgress
        if (!wasLoggingOut && current is LoginState.LogoutInProgress) {
            onLogoutStarted()
            return
        }
        if (wasLoggingOut && current !is LoginState.LogoutInProgress) {
            onLogoutFinished()
        }
    }

    /**
     * Persists the session without suspending, while the ON_PAUSE launch is running.
     */
    internal fun willEnterBackgroundOrTerminate() {
        AppLogger.logInfo("AppState: willEnterBackgroundOrTerminate")
        session.persistSafely()
    }

    /**
     * Before Restored, the container is skipped, because restore() loads the holders itself.
     * Afterwards the application groups are restored first. The webViewData restore runs in a
     * child coroutine, but coroutineScope waits for it, so the two still run one after the other.
     */
    internal suspend fun onUserFilePersistenceManagerReceived(manager: FileContainer) {
        AppLogger.logInfo("AppState: onUserFilePersistenceManagerReceived")
        if (status < RestoreState.Restored) {
            return
        }
        applicationGroupCollection.restore()
        coroutineScope {
            launch { webViewData.restore() }
        }
    }

    /**
     * Logs out only when the user is unidentified and the network is available. An unidentified
     * status while offline is left alone.
     */
    internal suspend fun onUserIdentificationStatusReceived(identificationStatus: UserIdentityState) {
        AppLogger.logInfo("AppState: onUserIdentificationStatusReceived")
        if (identificationStatus == UserIdentityState.Unidentified &&
            session.internetStatus == Availability.Available
        ) {
            session.startLogout(SessionFailure.UserIdentificationFailed)
        }
    }

    /**
     * Blank ids are ignored. Otherwise the current container is captured before switchUser, so it
     * can be compared with the container afterwards.
     */
    internal fun onUserMaskedIdReceived(maskedId: String) {
        AppLogger.logInfo("AppState: onUserMaskedIdReceived")
        if (maskedId.isBlank()) {
            return
        }
        val previousManager = FileContainer.getCurrentContainer()
        FileContainer.switchUser(maskedId)
        // The previous manager is closed only when switchUser actually replaced it. A blank id
        // changes nothing.
        if (previousManager == FileContainer.getCurrentContainer()) {
            return
        }
        previousManager.flush()
    }

    /**
     * The role id is set on the manager first, so later requests carry the new role. The company
     * used for the logging context comes from discovery and falls back to the user's company name;
     * it is added only when it is not empty.
     */
    private suspend fun onUserRoleChanged(previousRole: Role, newRole: Role) {
        AppLogger.logInfo("AppState: onUserRoleChanged")
        apolloManager.setRoleId(newRole.id)
        val companyName: String = session.expressServer?.discoveryResult?.companyIdentifier ?: user.companyName
        if (companyName.isNotEmpty()) {
            AppLogger.addContext(
                mapOf(
                    "company" to companyName,
                    "primaryRole" to user.primaryRole.name,
                    "activeRole" to newRole.name,
                )
            )
        }
        // the first role of a session only configures the digital intercept
        if (previousRole == Role.EMPTY) {
            // For a first role, the intercept is configured and the role event is sent, but no
            // data is refetched.
            configureDigitalIntercept(
                user.companyName,
                user.companyIdentifier,
                newRole,
                user.primaryRole,
                featureFlags.featureFlags.enableMMFeedbackScreen,
                session.getFirstRunTimestamp()
            )
            AuroraEventDispatcher.getInstance().sendRoleChange(newRole)
            return
        }
        apolloManager.clearCaches()
        // Setting Restored here can also start fetchFreshData through the status subscription, if
        // the session status equals LoginState.LoggedOut.
        status = RestoreState.Restored
        // A failure here or in the application fetch sets Corrupted and returns early, so the
        // intercept is not reconfigured and no role event is sent.
        val capabilitiesError = user.refreshMemberCaps().exceptionOrNull()
        if (capabilitiesError != null) {
            AppLogger.logError("onUserRoleChanged: error while refreshing member caps", capabilitiesError)
            status = RestoreState.Corrupted
            return
        }
        val navigationOptions = navigationOptions()
        // The selection is cleared before the applications for the new role are fetched.
        applicationGroupCollection.clearSelection()
        val navigationError = applicationGroupCollection
            .fetchApplications(user.currentRole, navigationOptions)
            .exceptionOrNull()
        if (navigationError != null) {
            AppLogger.logError("onUserRoleChanged: error while refreshing app nav", navigationError)
            status = RestoreState.Corrupted
            return
        }
        status = RestoreState.Refreshed
        configureDigitalIntercept(
            user.companyName,
            user.companyIdentifier,
            newRole,
            user.primaryRole,
            featureFlags.featureFlags.enableMMFeedbackScreen,
            session.getFirstRunTimestamp()
        )
        AuroraEventDispatcher.getInstance().sendRoleChange(newRole)
    }

    /**
     * Holds the latest registration job; the same job is also stored in subscriptions.
     */
    private var pushRegistration: Job? = null

    /**
     * Registers the push token with the server and follows it when the service hands over a new
     * one; one registration runs at a time.
     */
    internal fun registerPushDevice() {
        // While a registration runs, further calls do nothing. Once it has completed or been
        // cancelled, the next call starts a new one.
        if (pushRegistration?.isActive == true) return
        // Adding the job to subscriptions lets onPause cancel the registration along with the
        // other jobs.
        pushRegistration = backgroundScope.launch { notifierRegistration.registerWithCloudProvider() }.addTo(subscriptions)
    }

    /**
     * The optional tabs: notifications with the notification sidebar flag, scorecards when the
     * user has access to them.
     */
    private fun navigationOptions() = OptionalTabs(
        notifications = featureFlags.featureFlags.enableNotificationSidebar,
        scorecards = user.hasScorecardsAccess,
    )

    // a session is stale when it was last active longer ago than the threshold
    private fun isSessionStale(): Boolean {
        // With no recorded last usage, the session never counts as stale.
        val lastActive = session.getLastAppUsageTimestamp() ?: return false
        // The comparison is strict. Last use 31 days ago is stale, while exactly 30 days ago is
        // not.
        return Clock.System.now() - lastActive > SESSION_STALE_THRESHOLD
    }

    companion object {
        /**
         * Thirty days, built as a kotlin.time Duration so it can be compared with the difference
         * of two Instants.
         */
        private val SESSION_STALE_THRESHOLD = 30.toDuration(DurationUnit.DAYS)
    }
}

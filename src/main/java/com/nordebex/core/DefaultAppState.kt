package com.nordebex.core

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.zalbetia.notifications.Notifications
import com.nordebex.HttpClientProvider
import com.nordebex.react.ReactBridge
import com.nordebex.util.Availability
import com.nordebex.util.CompositeException
import com.nordebex.util.DeviceInfo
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
import kotlinx.coroutines.flow.filter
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
import intercept.DigitalInterceptConfiguration
import intercept.DigitalInterceptManager
import apollo.support.ApolloManager
import appstate.AppCaches
import appstate.AppEnvironment
import appstate.AppNavigationOptions
import app.auth.AppStateProvider
import appstate.Clearable
import app.auth.ContainerModeConfiguration
import appstate.ContainerModeManager
import appstate.DefaultObservableApplicationGroupCollection
import appstate.DefaultObservableDebugSettings
import appstate.DefaultObservableFeatureFlags
import appstate.DefaultObservableLocale
import appstate.DefaultObservableMobileConfig
import appstate.DefaultObservableNotifierRegistration
import appstate.DefaultObservableSession
import appstate.DefaultObservableUser
import appstate.DefaultObservableWebViewData
import app.auth.ExpressServer
import app.auth.Language
import app.auth.LifecycleListener
import app.auth.MobileConfig
import appstate.MutableObservableValue
import appstate.ObservableApplicationGroupCollection
import appstate.ObservableDebugSettings
import appstate.ObservableFeatureFlags
import appstate.ObservableLocale
import appstate.ObservableMobileConfig
import appstate.ObservableNotifierRegistration
import appstate.ObservableSession
import appstate.ObservableUser
import appstate.ObservableValue
import appstate.ObservableWebViewData
import app.auth.Reloadable
import appstate.Restorable
import app.auth.Role
import appstate.SessionStatus
import appstate.UserFilePersistenceManager

/**
 * Application state in single repository
 */
class DefaultAppState(
    private val context: Context,
    private val mainScope: CoroutineScope,
    private val backgroundScope: CoroutineScope,
    private val apolloManager: ApolloManager,
    session: ObservableSession,
    user: ObservableUser,
    notifierRegistration: ObservableNotifierRegistration,
    applicationGroupCollection: ObservableApplicationGroupCollection,
    mobileConfig: ObservableMobileConfig,
    featureFlags: ObservableFeatureFlags,
    debugSettings: ObservableDebugSettings,
    locale: ObservableLocale,
    webViewData: ObservableWebViewData
) : AppStateProvider, // [AppStateProvider]
    Reloadable<Unit>,  // [Reloadable] for app configuration
    LifecycleEventObserver, // [LifecycleEventObserver] for app process lifecycle
    Restorable,
    LifecycleListener {
    /**
     * Builds one ApolloManager that every state holder and the token provider share.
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
     * Passes the single ApolloManager to each default holder and to the primary constructor.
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
        DefaultObservableSession(context, backgroundScope, apolloManager),
        DefaultObservableUser(context, apolloManager, backgroundScope),
        DefaultObservableNotifierRegistration(context, apolloManager),
        DefaultObservableApplicationGroupCollection(apolloManager),
        DefaultObservableMobileConfig(apolloManager),
        DefaultObservableFeatureFlags(apolloManager),
        DefaultObservableDebugSettings(),
        DefaultObservableLocale(apolloManager),
        DefaultObservableWebViewData(),
    )

    init {
        // Inside init, `session` is the constructor parameter, not the delegated property declared
        // below, so the token provider always reads the holder passed in at construction.
        apolloManager.setRefreshTokenAction { forceRefresh -> session.fetchToken(forceRefresh) }
    }

    private val sessionState = MutableObservableValue.of(session)
    override val session: ObservableSession by sessionState
    private val userState = MutableObservableValue.of(user)
    override val user: ObservableUser by userState
    private val notifierRegistrationState = MutableObservableValue.of(notifierRegistration)
    override val notifierRegistration: ObservableNotifierRegistration by notifierRegistrationState
    private val applicationGroupCollectionState = MutableObservableValue.of(applicationGroupCollection)
    override val applicationGroupCollection: ObservableApplicationGroupCollection by applicationGroupCollectionState
    private val mobileConfigState = MutableObservableValue.of(mobileConfig)
    override val mobileConfig: ObservableMobileConfig by mobileConfigState
    private val featureFlagsState = MutableObservableValue.of(featureFlags)
    override val featureFlags: ObservableFeatureFlags by featureFlagsState
    private val debugSettingsState = MutableObservableValue.of(debugSettings)
    override val debugSettings: ObservableDebugSettings by debugSettingsState
    private val localeState = MutableObservableValue.of(locale)
    override val locale: ObservableLocale by localeState
    private val webViewDataState = MutableObservableValue.of(webViewData)
    override val webViewData: ObservableWebViewData by webViewDataState

    /**
     * Statuses are compared with < elsewhere, so the declaration order of AppInteractiveStatus
     * constants is part of the logic.
     */
    private val statusState = MutableObservableValue.of(AppInteractiveStatus.Unconfigured)
    var status: AppInteractiveStatus by statusState

    override val statusFlow: ObservableValue<AppInteractiveStatus> get() = statusState.asObservable()

    private val subscriptions = mutableSetOf<Job>()

    private val digitalInterceptManager: DigitalInterceptManager
        get() = DigitalInterceptManager.instance

    override fun unsubscribe() {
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
        ).filterIsInstance<LifecycleListener>().forEach(LifecycleListener::unsubscribe)

        // onEach returns the same set, so every job is cancelled before the set is emptied for the
        // next subscribe.
        subscriptions.onEach { it.cancel() }.clear()

        mainScope.launch {
            // Lifecycle observers must be added and removed on the main thread, hence the hop to
            // mainScope.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this@DefaultAppState)
        }
    }

    override fun configure(configuration: Unit) {
        AppLogger.log("AppState: configure")
        // A second configure only logs a warning, so subscriptions are never doubled.
        if (status < AppInteractiveStatus.Configured) {
            AppLogger.flush()
            subscribe()
            status = AppInteractiveStatus.Configured
        } else {
            AppLogger.logWarning("AppState: already configured")
        }
    }

    override fun unconfigure() {
        try {
            AppLogger.log("AppState: unconfigure")
            // unsubscribe lifecycle listener
            unsubscribe()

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
            ).filterIsInstance<LifecycleListener>().forEach(LifecycleListener::unsubscribe)
        } finally {
            // In finally, so status returns to Unconfigured even if an unsubscribe throws, and
            // configure can run again.
            status = AppInteractiveStatus.Unconfigured
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun subscribe() {
        val owner = ProcessLifecycleOwner.get()

        // The first distinctUntilChanged drops repeated discovery values. transformLatest skips a
        // null discovery or server, so the last URL stays in place. The second
        // distinctUntilChanged avoids calling setBaseUrl again with an equal server.
        session.discoveryFlow
            .distinctUntilChanged()
            .transformLatest { discovery -> discovery?.expressServer?.let { emit(it) } }
            .distinctUntilChanged()
            .bindTo(owner)
            .onEach(::onExpressServerDiscovered)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        featureFlags.values
            .map { it.isFalkorEnabled }
            .bindTo(owner)
            .onEach(::onFalkorFlagToggled)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        debugSettings.certificatePinningFlow
            .bindTo(owner)
            .onEach(::onCertificatePinningToggled)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        debugSettings.endpointOverrideFlow
            .bindTo(owner)
            .onEach { endpoint -> apolloManager.setServiceVersionOverride(endpoint) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // combine emits nothing until all three sources have emitted at least once.
        combine(
            featureFlags.values.map { it.isContainerModeEnabled },
            mobileConfig.values.map { it.isContainerModeEnabled },
            debugSettings.containerModeOverrideFlow
        ) { isFeatureFlagEnabled, isMobileConfigEnabled, override ->
            ContainerModeConfiguration(isFeatureFlagEnabled, isMobileConfigEnabled, override)
        }
            .bindTo(owner)
            .onEach(::onContainerModeConfigurationReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        user.maskedIdFlow
            .bindTo(owner)
            .onEach(::onUserMaskedIdReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        user.activeRoleFlow
            .bindTo(owner)
            .zipWithPrevious()
            .filter { (previousRole, newRole) -> previousRole != newRole }
            .onEach { (previousRole, newRole) -> onUserRoleChanged(previousRole, newRole) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        user.identificationStatusFlow
            .bindTo(owner)
            .onEach(::onUserIdentificationStatusReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        UserFilePersistenceManager.currentFlow
            .distinctUntilChanged()
            .bindTo(owner)
            .onEach(::onUserFilePersistenceManagerReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        statusFlow
            .bindTo(owner)
            .zipWithPrevious()
            .filter { (previous, current) ->
                previous < AppInteractiveStatus.Restored && current == AppInteractiveStatus.Restored
            }
            .onEach { onRestoreFinished() }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // fetch fresh data once the state is restored and the session is authenticated
        combine(
            statusFlow.zipWithPrevious(),
            session.statusFlow.map { it == SessionStatus.Authenticated }
        ) { (_, current), isAuthenticated ->
            current == AppInteractiveStatus.Restored && isAuthenticated
        }
            .bindTo(owner)
            .onEach { shouldFetch ->
                if (shouldFetch) {
                    fetchFreshData()
                }
            }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        combine(
            featureFlags.values.map { it.isDigitalInterceptEnabled },
            user.userIdFlow
        ) { isEnabled, userId -> isEnabled to userId }
            .bindTo(owner)
            .onEach { (isEnabled, userId) -> onDigitalInterceptToggled(isEnabled, userId) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        mainScope.launch {
            // Added on the main thread for the same reason unsubscribe removes it there.
            owner.lifecycle.addObserver(this@DefaultAppState)
        }

        locale.languageFlow
            .bindTo(owner)
            .zipWithPrevious()
            .filter { (previous, current) -> previous != current }
            .onEach { (previous, current) -> onLanguageChanged(previous, current) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        session.statusFlow
            .bindTo(owner)
            .zipWithPrevious()
            .onEach { (previous, current) -> onSessionStatusChanged(previous, current) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        session.internetStatusFlow
            .bindTo(owner)
            .zipWithPrevious()
            .onEach { (previous, current) -> onInternetStatusChanged(previous, current) }
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        mobileConfig.values
            .bindTo(owner)
            .onEach(::onMobileConfigReceived)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // observe the notification permission only while it is relevant
        combine(
            session.statusFlow,
            session.foregroundFlow,
            user.notificationsAvailableFlow
        ) { sessionStatus, isInForeground, areNotificationsAvailable ->
            sessionStatus == SessionStatus.Authenticated && isInForeground && areNotificationsAvailable
        }
            .transformLatest { shouldObserve ->
                if (shouldObserve) {
                    emitAll(user.notificationPermissionFlow)
                }
            }
            .catch { error -> AppLogger.logError("AppState: notification permission flow failed", error) }
            .bindTo(owner)
            .onEach(::onUserNotificationStatusChanged)
            .launchIn(backgroundScope)
            .addTo(subscriptions)

        // Holders subscribe their own listeners after the app-level flows are set up.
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
        ).filterIsInstance<LifecycleListener>().forEach(LifecycleListener::subscribe)
    }

    /**
     * Restores all state holders
     */
    override suspend fun restore(): Boolean {
        AppLogger.log("AppState: restore")
        UserFilePersistenceManager.initialize()

        // debugSettings and session finish restoring before the others start, and they are removed
        // from the parallel set below so they are not restored twice.
        debugSettings.restore()
        session.restore()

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
        ).filterIsInstance<Restorable>() - session - debugSettings

        // All remaining holders restore in parallel, and the result is true only if every one
        // returns true. If one throws, coroutineScope cancels the rest and rethrows, and status is
        // not set to Restored.
        val isRestored = coroutineScope {
            restorables.map { async { it.restore() } }.toList().awaitAll().all { it }
        }

        // Restored is set even when some holder returned false. The caller learns of that only
        // through the return value.
        status = AppInteractiveStatus.Restored
        return isRestored
    }

    /**
     * Set loaded successfully
     */
    override fun markRestored() {
        status = AppInteractiveStatus.Restored
    }

    /**
     * Some errors during load
     */
    override fun markCorrupted() {
        status = AppInteractiveStatus.Corrupted
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Each lifecycle event runs in its own background coroutine, so handlers for successive
        // events, such as ON_PAUSE and ON_STOP, can overlap.
        backgroundScope.launch {
            when (event) {
                Lifecycle.Event.ON_START -> onForegroundTransitionStarted()
                Lifecycle.Event.ON_PAUSE -> willEnterBackgroundOrTerminate()
                Lifecycle.Event.ON_STOP -> onBackgroundTransitionFinished()
                else -> Unit
            }
        }
    }

    private fun configureDigitalIntercept(
        companyName: String,
        userId: String,
        activeRole: Role,
        primaryRole: Role,
        isEnabled: Boolean,
        loginTime: Instant
    ) {
        digitalInterceptManager.configure(
            DigitalInterceptConfiguration(companyName, userId, activeRole, primaryRole, isEnabled, loginTime)
        )
    }

    private suspend fun refreshSessionIfStale() {
        if (isSessionStale()) {
            // The cache is cleared before validating, so validation does not reuse cached
            // responses.
            apolloManager.clearCaches()
            session.validate()
        }
    }

    private suspend fun fetchFreshData() {
        AppLogger.log("AppState: fetchFreshData")
        val results = coroutineScope {
            // The dependent tasks await their prerequisites but ignore their Result, so
            // notifierRegistration and applicationGroupCollection still refresh after a failed
            // user or feature-flag refresh. Only a thrown exception stops them.
            val tasks = mutableListOf<Deferred<Result<Unit>>>()
            val userTask = async { user.refresh() }
            tasks.add(userTask)
            val featureFlagsTask = async { featureFlags.refresh() }
            tasks.add(featureFlagsTask)
            tasks.add(async { mobileConfig.refresh() })
            tasks.add(async { locale.refresh() })
            tasks.add(async { webViewData.refresh() })
            tasks.add(async {
                userTask.await()
                notifierRegistration.refresh()
            })
            tasks.add(async {
                featureFlagsTask.await()
                userTask.await()
                applicationGroupCollection.refresh()
            })
            tasks.awaitAll()
        }
        // A single failure is logged as is, and several are wrapped together. Any failure at all
        // marks the state Corrupted.
        val errors = results.mapNotNull { it.exceptionOrNull() }
        val newStatus = if (errors.isNotEmpty()) {
            val error = errors.singleOrNull()
                ?: CompositeException("Multiple errors occurred during bootstrap", errors)
            AppLogger.logError("fetchFreshData: one or more tasks failed", error)
            AppInteractiveStatus.Corrupted
        } else {
            AppInteractiveStatus.Refreshed
        }
        status = newStatus
    }

    private suspend fun onBackgroundTransitionFinished() {
        AppLogger.log("AppState: onBackgroundTransitionFinished")
        session.onEnterBackground()
        user.onEnterBackground()
        session.persist()
    }

    private fun onCertificatePinningToggled(isEnabled: Boolean) {
        AppLogger.log("AppState: onCertificatePinningToggled")
        HttpClientProvider.reconfigure(context.applicationContext to isEnabled)
    }

    private fun onContainerModeConfigurationReceived(configuration: ContainerModeConfiguration) {
        AppLogger.log("AppState: onContainerModeConfigurationReceived [$configuration]")
        val isEnabledByConfiguration = configuration.isFeatureFlagEnabled && configuration.isMobileConfigEnabled
        val containerModeManager = ContainerModeManager.instance
        // Only non-Store builds honour the debug override. For example, flag true, mobile config
        // false and override PlatformNative gives true outside Store but false in Store.
        val isEnabled = if (AppEnvironment.instance.configuration.distribution != Distribution.Store) {
            when (configuration.override) {
                ContainerModeOverride.PlatformNative -> true
                ContainerModeOverride.React -> false
                ContainerModeOverride.Unset -> isEnabledByConfiguration
            }
        } else {
            isEnabledByConfiguration
        }
        containerModeManager.setEnabled(isEnabled)
    }

    private fun onDigitalInterceptToggled(isEnabled: Boolean, userId: String) {
        AppLogger.log("AppState: onDigitalInterceptToggled")
        // An empty user id means there is no user to configure the intercept for.
        if (userId.isEmpty()) {
            return
        }
        configureDigitalIntercept(
            user.companyName,
            user.userId,
            user.activeRole,
            user.primaryRole,
            isEnabled,
            session.loginTime
        )
    }

    private fun onExpressServerDiscovered(expressServer: ExpressServer) {
        AppLogger.log("AppState: onExpressServerDiscovered")
        apolloManager.setBaseUrl(expressServer.url)
    }

    private fun onFalkorFlagToggled(isEnabled: Boolean) {
        AppLogger.log("AppState: onFalkorFlagToggled")
        apolloManager.setWebAppEnabled(isEnabled)
    }

    private suspend fun onForegroundTransitionStarted() {
        AppLogger.log("AppState: onForegroundTransitionStarted")
        refreshSessionIfStale()
        // The status is read after the stale check may have revalidated the session.
        if (session.status != SessionStatus.Authenticated) {
            return
        }
        user.onEnterForeground()
        session.onEnterForeground()
        // A notification status failure is only logged and leaves status unchanged.
        val error = user.refreshNotificationStatus().exceptionOrNull()
        if (error != null) {
            AppLogger.logError("Error while refreshing notification status", error)
        }
    }

    private suspend fun onInternetStatusChanged(previous: Availability, current: Availability) {
        AppLogger.log("AppState: onInternetStatusChanged")
        // Acts only on an Unavailable to Available step. Any other pair returns early.
        if (previous != Availability.Unavailable || current != Availability.Available) {
            return
        }
        val error = session.refresh().exceptionOrNull()
        if (error != null) {
            AppLogger.logError("onInternetStatusChanged: error while refreshing session", error)
            status = AppInteractiveStatus.Corrupted
        }
    }

    private suspend fun onLanguageChanged(previous: Language, current: Language) {
        AppLogger.log("AppState: onLanguageChanged")
        if (current == previous) {
            return
        }
        // Logging attributes and the bridge follow the language even when signed out. Data refresh
        // needs an authenticated session.
        AppLogger.setAttributes(mapOf("language" to current.code))
        ReactBridge.instance.setLanguages(current.configuration.localeTags.toList())
        if (session.status != SessionStatus.Authenticated) {
            return
        }
        val results = coroutineScope {
            awaitAll(
                async { user.refresh() },
                async { applicationGroupCollection.refresh() }
            )
        }
        val errors = results.mapNotNull { it.exceptionOrNull() }
        if (errors.isNotEmpty()) {
            val error = errors.singleOrNull()
                ?: CompositeException("Multiple errors occurred during language change", errors)
            AppLogger.logError("onLanguageChanged: failed to refresh data after language change", error)
            status = AppInteractiveStatus.Corrupted
        }
    }

    private suspend fun onLoginFinished() {
        AppLogger.log("AppState: onLoginFinished")
        // Without an access token the login side effects are skipped.
        if (session.accessToken() == null) {
            return
        }
        val deviceInfo = DeviceInfo.current()
        val companyName = session.discovery?.expressServer?.companyName ?: "unknown"
        AppLogger.setAttributes(
            mapOf(
                "apiLevel" to deviceInfo.apiLevel,
                "appName" to deviceInfo.appName,
                "appVersion" to deviceInfo.appVersion,
                "authScheme" to (AppEnvironment.instance.configuration.authScheme ?: ""),
                "bundleId" to "fr-${deviceInfo.bundleId}",
                "company" to companyName.lowercase(),
                "deviceInfo" to deviceInfo.description,
                "tablet" to (deviceInfo.deviceType == DeviceInfo.DeviceType.Tablet).toString(),
                "versions" to deviceInfo.versions,
            )
        )
        // coroutineScope makes this wait until registration finishes.
        coroutineScope {
            launch { notifierRegistration.register() }
        }
    }

    private suspend fun onLogoutFinished() {
        AppLogger.log("AppState: onLogoutFinished")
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
                .filterIsInstance<Clearable>()
                .filter { it !is ObservableDebugSettings }
                .forEach { clearable -> launch { clearable.clear() } }
        }
        // File state is reset only after every holder has finished clearing.
        UserFilePersistenceManager.reset()
        AppCaches.clear(context)
    }

    private suspend fun onLogoutStarted() {
        AppLogger.log("AppState: onLogoutStarted")
        // The four steps run in parallel. completeLogout waits for all of them, and a failure in
        // one cancels the rest and skips completeLogout.
        coroutineScope {
            launch { notifierRegistration.unregister() }
            launch { applicationGroupCollection.reset() }
            launch { session.persist() }
            launch { DigitalInterceptManager.instance.reset() }
        }
        session.completeLogout()
    }

    private fun onMobileConfigReceived(config: MobileConfig) {
        AppLogger.setAttributes(
            mapOf(
                "hybridMode" to config.hybridMode.toString(),
                "isMM3Enabled" to config.isMM3Enabled.toString(),
                "isVoices2Enabled" to config.isVoices2Enabled.toString(),
                "isSSOEnabled" to config.isSSOEnabled.toString(),
                "isExternalLinkDisabled" to config.isExternalLinkDisabled.toString(),
            )
        )
        session.setSsoEnabled(config.isSSOEnabled)
    }

    private suspend fun onUserNotificationStatusChanged(permissionStatus: Notifications.PermissionStatus) {
        AppLogger.log("AppState: onUserNotificationStatusChanged")
        when (permissionStatus) {
            // Any status other than Enabled unregisters.
            Notifications.PermissionStatus.Enabled -> notifierRegistration.register()
            else -> notifierRegistration.unregister()
        }
    }

    private suspend fun onRestoreFinished() {
        AppLogger.log("AppState: onRestoreFinished")
        session.validate()
        session.onRestored()
    }

    private suspend fun onSessionStatusChanged(previous: SessionStatus, current: SessionStatus) {
        AppLogger.log("AppState: onSessionStatusChanged")
        val authenticated = SessionStatus.Authenticated
        // The login check runs first, so a LoggingOut to Authenticated step counts as a login and
        // onLogoutFinished is skipped.
        if (previous != authenticated && current == authenticated) {
            onLoginFinished()
            return
        }
        // LoggingOut is matched by type with `is`, so changes between two LoggingOut values start
        // no second logout.
        val wasLoggingOut = previous is SessionStatus.LoggingOut
        if (!wasLoggingOut && current is SessionStatus.LoggingOut) {
            onLogoutStarted()
            return
        }
        if (wasLoggingOut && current !is SessionStatus.LoggingOut) {
            onLogoutFinished()
        }
    }

    private fun willEnterBackgroundOrTerminate() {
        AppLogger.log("AppState: willEnterBackgroundOrTerminate")
        session.persist()
    }

    private suspend fun onUserFilePersistenceManagerReceived(manager: UserFilePersistenceManager) {
        AppLogger.log("AppState: onUserFilePersistenceManagerReceived")
        // Before Restored these holders are still restored by restore(), so doing it here would
        // repeat work.
        if (status < AppInteractiveStatus.Restored) {
            return
        }
        applicationGroupCollection.restore()
        coroutineScope {
            launch { webViewData.restore() }
        }
    }

    private suspend fun onUserIdentificationStatusReceived(identificationStatus: IdentificationStatus) {
        AppLogger.log("AppState: onUserIdentificationStatusReceived")
        // An unidentified user is logged out only while online, so a check that fails offline
        // keeps the session.
        if (identificationStatus == IdentificationStatus.Unidentified &&
            session.internetStatus == Availability.Available
        ) {
            session.logout(LogoutReason.UserIdentificationFailed)
        }
    }

    private fun onUserMaskedIdReceived(maskedId: String) {
        AppLogger.log("AppState: onUserMaskedIdReceived")
        if (maskedId.isBlank()) {
            return
        }
        val previousManager = UserFilePersistenceManager.current
        UserFilePersistenceManager.setMaskedId(maskedId)
        // The previous manager is closed only when setMaskedId actually replaced it. A blank id
        // changes nothing.
        if (previousManager == UserFilePersistenceManager.current) {
            return
        }
        previousManager.close()
    }

    private suspend fun onUserRoleChanged(previousRole: Role, newRole: Role) {
        AppLogger.log("AppState: onUserRoleChanged")
        apolloManager.setRoleId(newRole.id)
        val companyName: CharSequence = session.discovery?.expressServer?.companyName ?: user.companyName
        if (companyName.isNotEmpty()) {
            AppLogger.setAttributes(
                mapOf(
                    "company" to companyName,
                    "primaryRole" to user.primaryRole.name,
                    "activeRole" to newRole.name,
                )
            )
        }
        // the first role of a session only configures the digital intercept
        if (previousRole == Role.Empty) {
            configureDigitalIntercept(
                user.companyName,
                user.userId,
                newRole,
                user.primaryRole,
                featureFlags.current.isDigitalInterceptEnabled,
                session.loginTime
            )
            ReactBridge.instance.setActiveRole(newRole)
            return
        }
        apolloManager.clearCaches()
        // Setting Restored here also meets the fetch condition combined in subscribe while the
        // session is authenticated.
        status = AppInteractiveStatus.Restored
        val capabilitiesError = user.refreshMemberCapabilities().exceptionOrNull()
        if (capabilitiesError != null) {
            AppLogger.logError("onUserRoleChanged: error while refreshing member caps", capabilitiesError)
            status = AppInteractiveStatus.Corrupted
            return
        }
        val navigationOptions = AppNavigationOptions(
            featureFlags.current.navigationVariant,
            featureFlags.current.isNavigationCustomizationEnabled && user.canCustomizeNavigation
        )
        // The collection is emptied before the new role's navigation is fetched. If that fetch
        // fails, it stays empty and the state is Corrupted.
        applicationGroupCollection.reset()
        val navigationError = applicationGroupCollection
            .refreshAppNavigation(user.activeRole, navigationOptions)
            .exceptionOrNull()
        if (navigationError != null) {
            AppLogger.logError("onUserRoleChanged: error while refreshing app nav", navigationError)
            status = AppInteractiveStatus.Corrupted
            return
        }
        status = AppInteractiveStatus.Refreshed
        configureDigitalIntercept(
            user.companyName,
            user.userId,
            newRole,
            user.primaryRole,
            featureFlags.current.isDigitalInterceptEnabled,
            session.loginTime
        )
        ReactBridge.instance.setActiveRole(newRole)
    }

    // a session is stale when it was last active longer ago than the threshold
    private fun isSessionStale(): Boolean {
        val lastActive = session.lastActiveInstant ?: return false
        // Strictly greater than the threshold: last active 31 days ago is stale, exactly 30 is
        // not. A missing instant is never stale.
        return Clock.System.now() - lastActive > SESSION_STALE_THRESHOLD
    }

    companion object {
        private val SESSION_STALE_THRESHOLD = 30.toDuration(DurationUnit.DAYS)
    }
}

package com.nordebex.core

import app.auth.ActionSource
import app.auth.AppSession
import app.auth.AsyncFlagSource
import app.auth.OptionalTabs
import app.auth.SessionStateSource
import app.auth.SpaceProvider
import com.zalbetia.notifications.Notifications

/*
 * The names the small lambda and continuation files of this package use for DefaultAppState's
 * holders and handlers, pointed at the members that DefaultAppState has.
 */

typealias UserIdentificationStatus = UserIdentityState

internal val DefaultAppState.userSession: AppSession get() = user
internal val DefaultAppState.appRepository: SessionStateSource get() = applicationGroupCollection
internal val DefaultAppState.settings get() = featureFlags
internal val DefaultAppState.accounts get() = mobileConfig
internal val DefaultAppState.messages get() = locale
internal val DefaultAppState.media get() = debugSettings
internal val DefaultAppState.contacts get() = notifierRegistration
internal val DefaultAppState.downloads get() = webViewData
internal val DefaultAppState.reloadableA get() = mobileConfig
internal val DefaultAppState.reloadableB get() = locale

internal suspend fun DefaultAppState.resumeOnStart() = onForegroundTransitionStarted()
internal suspend fun DefaultAppState.pauseOnStop() = onBackgroundTransitionFinished()
internal fun DefaultAppState.releaseOnDestroy() = willEnterBackgroundOrTerminate()
internal fun DefaultAppState.syncAfterLogin() = registerPushDevice()
internal suspend fun DefaultAppState.onNotificationStatusChanged(status: Notifications.PermissionStatus) =
    onUserNotificationStatusChanged(status)

/** The optional tabs the feature flags allow; whether scorecards show depends on the user. */
internal val ActionSource.tabs get() = OptionalTabs(notifications = featureFlags.enableNotificationSidebar, scorecards = true)

/** The role the applications are fetched for. */
internal fun AppSession.getDefaultUser() = currentRole

/** The user's side of the scorecards tab. */
internal val AppSession.isLoggedIn get() = hasScorecardsAccess

internal suspend fun AppSession.refreshSettings() = refreshNotificationStatus()
internal suspend fun AppSession.fetchProfile() = reload()

internal suspend fun SessionStateSource.performRequest(user: app.auth.Role, optionalTabs: OptionalTabs) =
    fetchApplications(user, optionalTabs)

internal fun SpaceProvider.clear() = clearState()

/** Restores the holder from its stored file. */
internal suspend fun SpaceProvider.start() = (this as? AsyncFlagSource)?.checkEnabled()

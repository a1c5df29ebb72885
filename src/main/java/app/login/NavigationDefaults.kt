/*
 * Gathers one placeholder per app dependency, so code that has no real session, profile, config or
 * platform state can still be built.
 */
package app.login

import app.auth.CipherKeyProvider
import app.auth.FeatureSession
import app.auth.ObservableSession
import app.auth.UserProfile
import app.auth.PlatformState
import app.auth.WebViewStateProvider

/**
 * Default placeholder instances.
 */
object NavigationDefaults {
    val featureAccess: FeatureSession = StubSession
    val locale: CipherKeyProvider = PreviewViewSession
    val session: ObservableSession = StubLoginSession
    val mobileConfig: WebViewStateProvider = PreviewMobileConfig
    val userProfile: UserProfile = StubUserProfile
    /**
     * debugSettings and featureFlags have inferred types, taking whatever types StubBadgeState and
     * EmptyStateSource declare.
     */
    val debugSettings = StubBadgeState
    /**
     * The no-op DefaultPlatformState, so writes made through it are dropped.
     */
    val platformState: PlatformState = DefaultPlatformState
    val featureFlags = EmptyStateSource
}

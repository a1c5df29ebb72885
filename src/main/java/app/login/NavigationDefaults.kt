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
    /**
     * These are placeholders. platformState returns fixed values and ignores every setter.
     */
    val featureAccess: FeatureSession = StubSession
    val startupSequence: CipherKeyProvider = PreviewViewSession
    val navigationHost: ObservableSession = StubLoginSession
    val tabsProvider: WebViewStateProvider = PreviewMobileConfig
    val nudgeVisibilityPolicy: UserProfile = StubUserProfile
    val badgeState = StubBadgeState
    val platformState: PlatformState = DefaultPlatformState
    val bottomBarState = EmptyStateSource
}

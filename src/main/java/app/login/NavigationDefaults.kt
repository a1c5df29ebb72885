package app.login

import app.auth.FeatureSession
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
    val featureAccess: FeatureSession = StubFeatureAccess
    val startupSequence = StubLaunchSequence
    val navigationHost = StubNavigationHost
    val tabsProvider: WebViewStateProvider = StubTabsProvider
    val nudgeVisibilityPolicy: UserProfile = StubNudgeVisibilityPolicy
    val badgeState = StubBadgeState
    val platformState: PlatformState = DefaultPlatformState
    val bottomBarState = StubBottomBarState
}

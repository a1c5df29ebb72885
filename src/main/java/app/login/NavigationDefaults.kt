package app.login

import app.auth.FeatureAccess
import app.auth.NudgeVisibilityPolicy
import app.auth.PlatformState
import app.auth.TabsProvider

/**
 * Default placeholder instances.
 */
object NavigationDefaults {
    /**
     * These are placeholders. platformState returns fixed values and ignores every setter.
     */
    val featureAccess: FeatureAccess = StubFeatureAccess
    val startupSequence = StubLaunchSequence
    val navigationHost = StubNavigationHost
    val tabsProvider: TabsProvider = StubTabsProvider
    val nudgeVisibilityPolicy: NudgeVisibilityPolicy = StubNudgeVisibilityPolicy
    val badgeState = StubBadgeState
    val platformState: PlatformState = DefaultPlatformState
    val bottomBarState = StubBottomBarState
}

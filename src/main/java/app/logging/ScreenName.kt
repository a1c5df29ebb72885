/*
 * Screens reported in visit events. Each value is the string that analytics receives as the screen
 * name and class, and it also prefixes the event label. Renaming a constant leaves reported data
 * unchanged, but editing a value string changes what is recorded.
 */
package app.logging

enum class ScreenName(val value: String) {
    ME_TAB("frMeTab"),
    SCORECARDS_RN_EMBEDDED_TAB("frScorecardsRNEmbeddedTab"),
    NOTIFICATIONS_TAB("frNotificationsTab"),
    MAX_WEBVIEW_TAB("frMaxWebViewTab"),
    MAX_WEBVIEW_DASHBOARDS_TAB("frMaxWebViewDashboardsTab"),
    MAX_WEBVIEW_RESPONSES_TAB("frMaxWebViewResponsesTab"),
    ME_SCREEN("frMeScreen"),
    USE_ROLES_SCREEN("frUserRolesScreen"),
    APPLICATIONS_SCREEN("frApplicationsScreen"),
    LANGUAGES_SCREEN("frLanguageSelectionScreen"),
    REORDER_TAB_SCREEN("frReorderTabsScreen"),
    GET_HELP_SCREEN("frGetHelpScreen"),
    NOTIFICATION_SETTINGS_SCREEN("frNotificationSettingsScreen"),
    FORWARD_BY_EMAIL_RN_EMBEDDED_SCREEN("frForwardByEmailRNEmbeddedScreen"),
    SHARE_FEEDBACK("frShareFeedback"),
    PIN_TOUCHID("frPinTouchId"),
    GENERAL_HELP_LINK("frGeneralHelpLink"),
    REPORT_ISSUE_LINK("frReportIssueLink"),
    NOTIFICATIONS_HELP_LINK("frNotificationsHelpLink"),
    PRIVACY_POLICY_LINK("frPrivacyPolicyLink"),
    LOGIN_SCREEN("frLoginScreen"),
    PUSH_NOTIFICATIONS("frMM3Notifications"),
    DEEP_LINK("frDeepLink"),
    SHARE_EXPORT("frShareExport"),
    FROM_VOICES("frFromVoices");
}

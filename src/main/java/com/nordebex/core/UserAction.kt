/*
 * Pairs each user action with a readable label; labels need not echo the name, e.g. ReorderTab is
 * "Tab Reorder".
 */
package com.nordebex.core

enum class UserAction(val label: String) {
    ApplicationSwitch("Application Switch"),
    LanguageChange("Language Change"),
    Logout("Log out"),
    NotificationVisit("Notification Visit"),
    ReorderTab("Tab Reorder"),
    ShareFeedback("Share Feedback"),
    UserRoleSwitch("Role Switch"),
}

/*
 * Two flags, one for the notifications tab and one for scorecards.
 */
package app.auth

data class OptionalTabs(val notifications: Boolean, val scorecards: Boolean)

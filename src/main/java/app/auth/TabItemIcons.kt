/*
 * Pairs the active and inactive tab icons; inactive defaults to active.
 */
package app.auth

data class TabItemIcons(
    val active: IconSource,
    val inactive: IconSource = active,
)

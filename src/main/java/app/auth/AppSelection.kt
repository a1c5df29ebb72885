/*
 * Bundles one chosen group, application and tab into a single immutable value.
 */
package app.auth

data class AppSelection(
    val group: ApplicationGroup,
    val app: GroupApplication,
    val tab: ApplicationTab,
)

package app.auth

/**
 * App identifiable by id.
 *
 * @param id the app id
 * @param label the app label
 * @param roles the roles for this app
 * @param tabs the tabs for this app
 */
public data class GroupApplication(
    override val id: String,
    public val label: Label,
    public val roles: Set<Role>,
    public val tabs: List<ApplicationTab>
): Identifiable<String>

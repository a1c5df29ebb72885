/*
 * Stores an application id and role id as one string joined with "::"; parse splits it back and
 * returns null unless exactly two parts result.
 */
package app.auth

data class ApplicationRoleKey(val applicationId: String, val roleId: String) : JsonSerializable<String> {
    override fun toJson(): String = applicationId + "::" + roleId

    companion object {
        fun parse(persistedValue: String): ApplicationRoleKey? {
            val parts = persistedValue.split("::")
            if (parts.size != 2) return null
            return ApplicationRoleKey(parts[0], parts[1])
        }
    }
}

/*
 * Exposes one Apollo object type descriptor named Role, through its companion object.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class RoleSchema {
    companion object {
      val roleType:ObjectType = ObjectType("Role")
    }
}

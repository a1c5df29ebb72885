/*
 * Exposes one Apollo object type descriptor named ProgramConnection, through its companion object.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class ProgramConnectionSchema {
    companion object {
      val programConnectionType:ObjectType = ObjectType("ProgramConnection")
    }
}

/*
 * Exposes one Apollo object type descriptor named TabConnection, reachable without an instance.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class TabConnectionSchema {
    companion object {
      val tabConnectionType:ObjectType = ObjectType("TabConnection")
    }
}

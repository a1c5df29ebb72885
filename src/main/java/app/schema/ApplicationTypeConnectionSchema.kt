/*
 * Exposes one Apollo object type descriptor named ApplicationTypeConnection, reachable without an
 * instance.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class ApplicationTypeConnectionSchema {
    companion object {
      val applicationTypeConnection:ObjectType = ObjectType("ApplicationTypeConnection")
    }
}

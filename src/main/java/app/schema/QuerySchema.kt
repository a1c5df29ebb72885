/*
 * Exposes one Apollo object type descriptor named Query, reachable without an instance.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class QuerySchema {
    companion object {
      val queryType:ObjectType = ObjectType("Query")
    }
}

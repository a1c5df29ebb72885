/*
 * Exposes one Apollo object type descriptor named PageConnection, through its companion object.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class PageConnectionSchema {
    companion object {
      val pageConnectionType:ObjectType = ObjectType("PageConnection")
    }
}

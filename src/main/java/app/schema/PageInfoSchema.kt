/*
 * Exposes one Apollo object type descriptor named PageInfo, reachable without an instance.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class PageInfoSchema {
    companion object {
      val pageInfoType:ObjectType = ObjectType("PageInfo")
    }
}

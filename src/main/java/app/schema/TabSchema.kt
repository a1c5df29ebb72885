/*
 * Exposes one Apollo object type descriptor named Tab, through its companion object.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class TabSchema {
    companion object {
      val tabType:ObjectType = ObjectType("Tab")
    }
}

/*
 * Exposes one Apollo interface type descriptor named IPage, reachable without an instance.
 */
package app.schema

import com.apollographql.apollo3.api.InterfaceType


class IPageSchema {
    companion object {
      val iPageType:InterfaceType = InterfaceType("IPage")
    }
}

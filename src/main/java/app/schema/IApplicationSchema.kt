/*
 * Exposes one Apollo interface type descriptor named IApplication, through its companion object.
 */
package app.schema

import com.apollographql.apollo3.api.InterfaceType


class IApplicationSchema {
    companion object {
      val iApplicationType:InterfaceType = InterfaceType("IApplication")
    }
}

/*
 * Exposes one Apollo object type descriptor named ApplicationTypeContainer, through its companion
 * object.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class ApplicationTypeContainerSchema {
    companion object {
      val applicationTypeContainer:ObjectType = ObjectType("ApplicationTypeContainer")
    }
}

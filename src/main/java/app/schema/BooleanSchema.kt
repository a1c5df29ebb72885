package app.schema

import h4.z_2

class BooleanSchema {
    companion object {
      /**
       * Schema name "Boolean" is paired with kotlin.Boolean as its Kotlin type.
       */
      val booleanType:z_2 = z_2("Boolean","kotlin.Boolean")
    }
}

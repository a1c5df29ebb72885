package app.schema

import h4.z_2

class IntSchema {
    companion object {
      /**
       * Schema "Int" pairs with kotlin.Int, a 32-bit signed Kotlin type.
       */
      val intType:z_2 = z_2("Int","kotlin.Int")
    }
}

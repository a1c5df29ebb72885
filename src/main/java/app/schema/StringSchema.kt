package app.schema

import h4.z_2

class StringSchema {
    companion object {
      /**
       * Schema "String" pairs with kotlin.String; ID maps to this same type.
       */
      val stringType:z_2 = z_2("String","kotlin.String")
    }
}

package app.schema

import h4.z_2

class IdSchema {
    companion object {
      /**
       * Schema "ID" is carried as kotlin.String, the same Kotlin type as String.
       */
      val idType:z_2 = z_2("ID","kotlin.String")
    }
}

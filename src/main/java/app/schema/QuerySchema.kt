package app.schema

import h4.n0_2

class QuerySchema {
    companion object {
      /**
       * Single shared "Query" instance, created when the companion object first loads.
       */
      val queryType:n0_2 = n0_2("Query")
    }
}

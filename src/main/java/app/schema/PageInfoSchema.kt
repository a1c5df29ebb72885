package app.schema

import h4.n0_2

class PageInfoSchema {
    companion object {
      /**
       * Single shared "PageInfo" instance, created on first access to the companion.
       */
      val pageInfoType:n0_2 = n0_2("PageInfo")
    }
}

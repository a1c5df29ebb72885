package app.schema

import h4.n0_2

class PageConnectionSchema {
    companion object {
      /**
       * Built once per class load; every reference to "PageConnection" shares it.
       */
      val pageConnectionType:n0_2 = n0_2("PageConnection")
    }
}

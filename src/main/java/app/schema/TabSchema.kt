package app.schema

import h4.n0_2

class TabSchema {
    companion object {
      /**
       * Single shared "Tab" instance, created on first access to the companion.
       */
      val tabType:n0_2 = n0_2("Tab")
    }
}

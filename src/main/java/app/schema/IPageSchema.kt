package app.schema

import h4.h0_2

class IPageSchema {
    companion object {
      /**
       * Single shared "IPage" instance, created when the companion object first loads.
       */
      val iPageType:h0_2 = h0_2("IPage")
    }
}

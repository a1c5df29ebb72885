package app.schema

import h4.n0_2

class ApplicationTypeConnectionSchema {
    companion object {
      /**
       * Built once when the companion first loads; every reference shares this instance.
       */
      val applicationTypeConnection:n0_2 = n0_2("ApplicationTypeConnection")
    }
}

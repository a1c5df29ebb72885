package app.schema

import h4.n0_2

class TabConnectionSchema {
    companion object {
      /**
       * Built once on first companion access; callers share this "TabConnection" instance.
       */
      val tabConnectionType:n0_2 = n0_2("TabConnection")
    }
}

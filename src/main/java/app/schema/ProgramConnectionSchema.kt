package app.schema

import h4.n0_2

class ProgramConnectionSchema {
    companion object {
      /**
       * Built once on first companion access; callers share this "ProgramConnection" instance.
       */
      val programConnectionType:n0_2 = n0_2("ProgramConnection")
    }
}

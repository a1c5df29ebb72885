package app.schema

import h4.h0_2

class IApplicationSchema {
    companion object {
      /**
       * Built once on first companion access; all callers share this "IApplication" instance.
       */
      val iApplicationType:h0_2 = h0_2("IApplication")
    }
}

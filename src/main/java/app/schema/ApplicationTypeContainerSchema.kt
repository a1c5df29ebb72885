package app.schema

import h4.n0_2

class ApplicationTypeContainerSchema {
    companion object {
      /**
       * Single shared instance named "ApplicationTypeContainer", created on first companion
       * access.
       */
      val applicationTypeContainer:n0_2 = n0_2("ApplicationTypeContainer")
    }
}

package app.schema

import h4.n0_2

class RoleSchema {
    companion object {
      /**
       * Built once per class load; every reference to "Role" shares it.
       */
      val roleType:n0_2 = n0_2("Role")
    }
}

package app.adapter

import app.adapter.types.DeviceInputAdapter
import app.graphql.operations.CreateNotifierRegistrationMutation

/** Writes the device variable of the create mutation; reading is not supported. */
object CreateMobileDeviceInputAdapter: h4.b_2<CreateNotifierRegistrationMutation> {
  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): CreateNotifierRegistrationMutation {
    // Always throws, so this object can only send variables and never parse a response.
    throw IllegalStateException("Input type used in output position")
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: CreateNotifierRegistrationMutation) {
    with(writer) {
      i1("device")
      // "device" is the only variable written for this mutation.
      h4.d_2.d(DeviceInputAdapter).a(writer, customScalarAdapters, value.device)
    }
  }
}

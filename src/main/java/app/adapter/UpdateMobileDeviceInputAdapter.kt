package app.adapter

import app.adapter.types.DeviceUpdateInputAdapter
import app.graphql.operations.UpdateNotifierRegistrationMutation

/** Writes the device variable of the update mutation; reading is not supported. */
object UpdateMobileDeviceInputAdapter: h4.b_2<UpdateNotifierRegistrationMutation> {

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): UpdateNotifierRegistrationMutation {
    // Always throws, so this object can only send variables and never parse a response.
    throw IllegalStateException("Input type used in output position")
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: UpdateNotifierRegistrationMutation) {
    writer.i1("device")
    // "device" is the only variable written for this mutation.
    h4.d_2.d(DeviceUpdateInputAdapter).a(writer, customScalarAdapters, value.device)
  }
}

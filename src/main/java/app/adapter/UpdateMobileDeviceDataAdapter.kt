package app.adapter

import app.graphql.operations.UpdateNotifierRegistrationMutation

object UpdateMobileDeviceDataAdapter: h4.b_2<UpdateNotifierRegistrationMutation.UpdateNotifierRegistrationData> {
  private val fieldNames = listOf("updateMobileDevice")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): UpdateNotifierRegistrationMutation.UpdateNotifierRegistrationData {

    // The property name ends in 2, but the name read and written stays "updateMobileDevice".
    var updateMobileDevice2: UpdateNotifierRegistrationMutation.MobileDevicePayload? = null
    while (true) {
      when (reader.W0(fieldNames)) {
        0 -> updateMobileDevice2 = h4.d_2.b(h4.d_2.d<UpdateNotifierRegistrationMutation.MobileDevicePayload>(UpdateMobileDeviceInfoAdapter)).b(reader, customScalarAdapters)
        else -> break
      }
    }

    // Stays null when the field is absent. No non-null check is made.
    return UpdateNotifierRegistrationMutation.UpdateNotifierRegistrationData(
        updateMobileDevice2 = updateMobileDevice2
    )
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: UpdateNotifierRegistrationMutation.UpdateNotifierRegistrationData) {
    // Writes the same name listed in fieldNames, not the property name, so b can read it back.
    writer.i1("updateMobileDevice")
    h4.d_2.b(h4.d_2.d<UpdateNotifierRegistrationMutation.MobileDevicePayload>(UpdateMobileDeviceInfoAdapter)).a(writer, customScalarAdapters, value.updateMobileDevice2)
  }
}

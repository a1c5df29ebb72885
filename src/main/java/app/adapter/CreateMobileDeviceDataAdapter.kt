package app.adapter

import app.graphql.operations.CreateNotifierRegistrationMutation

object CreateMobileDeviceDataAdapter: h4.b_2<CreateNotifierRegistrationMutation.CreateNotifierRegistrationData> {
  private val fieldNames = listOf("createMobileDevice")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): CreateNotifierRegistrationMutation.CreateNotifierRegistrationData {
    // The name read is "createMobileDevice", but it is stored in the property
    // createMobileDeviceAlias.
    var createMobileDevice: CreateNotifierRegistrationMutation.CreateMobileDevice? = null
    while (true) {
      when(reader.W0(fieldNames)) {
        0 -> createMobileDevice = h4.d_2.b(h4.d_2.d<CreateNotifierRegistrationMutation.CreateMobileDevice>(MobileDeviceAdapter)).b(reader, customScalarAdapters)
        else -> break
      }
    }
    // The result keeps null when the field is absent.
    return CreateNotifierRegistrationMutation.CreateNotifierRegistrationData(
        createMobileDeviceAlias = createMobileDevice
    )
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: CreateNotifierRegistrationMutation.CreateNotifierRegistrationData) {
    writer.i1("createMobileDevice")
    // Same adapter chain as in b. Change both together so that written and read shapes match.
    h4.d_2.b(h4.d_2.d<CreateNotifierRegistrationMutation.CreateMobileDevice>(MobileDeviceAdapter)).a(writer, customScalarAdapters, value.createMobileDeviceAlias)
  }
}

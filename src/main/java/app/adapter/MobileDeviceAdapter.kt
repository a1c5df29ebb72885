package app.adapter

import app.adapter.types.MobilePlatformAdapter
import app.graphql.operations.CreateNotifierRegistrationMutation
import app.graphql.scalar.MobilePlatform

object MobileDeviceAdapter: h4.b_2<CreateNotifierRegistrationMutation.CreateMobileDevice> {
  /**
   * Index 0 is "id", 1 is "token" and 2 is "platform". The branches in b use these positions.
   */
  private val fieldNames = listOf("id", "token", "platform")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): CreateNotifierRegistrationMutation.CreateMobileDevice {
    var id: String? = null
    var token: String? = null
    var platform: MobilePlatform? = null

    while (true) {
      when (reader.W0(fieldNames)) {
        0 -> id = h4.d_2.a.b(reader, customScalarAdapters)
        1 -> token = h4.d_2.a.b(reader, customScalarAdapters)
        2 -> platform = h4.d_2.b(MobilePlatformAdapter).b(reader, customScalarAdapters)
        else -> break
      }
    }

    // id and token are required and throw NullPointerException when missing. platform may stay
    // null, for example when the field is absent.
    return CreateNotifierRegistrationMutation.CreateMobileDevice(id = id!!, token = token!!, platform = platform)
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: CreateNotifierRegistrationMutation.CreateMobileDevice) {
    writer.i1("id")
    h4.d_2.a.a(writer, customScalarAdapters, value.id)

    writer.i1("token")
    h4.d_2.a.a(writer, customScalarAdapters, value.token)

    writer.i1("platform")
    h4.d_2.b(MobilePlatformAdapter).a(writer, customScalarAdapters, value.platform)
  }
}

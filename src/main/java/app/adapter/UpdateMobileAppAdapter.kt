package app.adapter

import app.graphql.operations.UpdateMobileAppMutation

object UpdateMobileAppAdapter: h4.b_2<UpdateMobileAppMutation.UpdateMobileAppPayload> {
  /**
   * Index 0 is "id" and index 1 is "notificationsEnabled". The branches in b rely on this order.
   */
  private val fieldNames = listOf("id", "notificationsEnabled")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): UpdateMobileAppMutation.UpdateMobileAppPayload {
    var id: String? = null
    var notificationsEnabled: Boolean? = null

    while(true) {
      when(reader.W0(fieldNames)) {
        0 -> id = h4.d_2.a.b(reader, customScalarAdapters)
        1 -> notificationsEnabled = h4.d_2.k.b(reader, customScalarAdapters)
        else -> break
      }
    }

    // id is required and throws NullPointerException if missing. notificationsEnabled may stay
    // null.
    return UpdateMobileAppMutation.UpdateMobileAppPayload(id!!, notificationsEnabled)
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: UpdateMobileAppMutation.UpdateMobileAppPayload) {
    writer.i1("id")
    h4.d_2.a.a(writer, customScalarAdapters, value.id)
    writer.i1("notificationsEnabled")
    h4.d_2.k.a(writer, customScalarAdapters, value.notificationsEnabled)
  }
}

package app.adapter

import app.graphql.operations.UpdateMobileAppMutation

object UpdateMobileAppDataAdapter: h4.b_2<UpdateMobileAppMutation.UpdateMobileAppData> {
  /**
   * Index 0 is "updateMobileApp", the only branch handled in b.
   */
  private val fieldNames = listOf("updateMobileApp")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): UpdateMobileAppMutation.UpdateMobileAppData {
    var updateMobileApp: UpdateMobileAppMutation.UpdateMobileAppPayload? = null
    while(true) {
      when(reader.W0(fieldNames)) {
        // The fully qualified name refers to the UpdateMobileAppAdapter object in this same
        // package.
        0 -> updateMobileApp = h4.d_2.b(h4.d_2.d<UpdateMobileAppMutation.UpdateMobileAppPayload>(app.adapter.UpdateMobileAppAdapter)).b(reader, customScalarAdapters)
        else -> break
      }
    }
    // A missing updateMobileApp field leaves the payload null instead of throwing.
    return UpdateMobileAppMutation.UpdateMobileAppData(updateMobileApp)
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: UpdateMobileAppMutation.UpdateMobileAppData) {
    writer.i1("updateMobileApp")
    h4.d_2.b(h4.d_2.d<UpdateMobileAppMutation.UpdateMobileAppPayload>(app.adapter.UpdateMobileAppAdapter)).a(writer, customScalarAdapters, value.updateMobileApp)
  }
}

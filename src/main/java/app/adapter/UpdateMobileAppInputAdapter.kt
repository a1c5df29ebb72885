package app.adapter

import app.adapter.types.MobileAppAdapter
import app.graphql.operations.UpdateMobileAppMutation

object UpdateMobileAppInputAdapter: h4.b_2<UpdateMobileAppMutation> {
  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): UpdateMobileAppMutation {
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * Writes two variables in fixed order: appId first, then mobileApp through MobileAppAdapter.
   */
  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: UpdateMobileAppMutation) {
    writer.i1("appId")
    h4.d_2.a.a(writer, customScalarAdapters, value.appId)
    writer.i1("mobileApp")
    h4.d_2.d(MobileAppAdapter).a(writer, customScalarAdapters, value.mobileApp)
  }
}

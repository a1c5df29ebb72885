package app.adapter

import app.graphql.operations.AppDataQuery

object AppDataAdapter : h4.b_2<AppDataQuery.AppDataData> {
  private val fieldNames = listOf("mobileApp")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): AppDataQuery.AppDataData {
    var mobileApp: AppDataQuery.MobileApp? = null
    // The unlabeled break inside when leaves this while loop.
    while (true) {
      when (reader.W0(fieldNames)) {
        0 -> mobileApp = h4.d_2.b(h4.d_2.d<AppDataQuery.MobileApp>(MobileAppSettingsAdapter)).b(reader, customScalarAdapters)
        else -> break
      }
    }
    // mobileApp stays null when the field is absent. No non-null check is made, unlike the "me"
    // handling elsewhere.
    return AppDataQuery.AppDataData(mobileApp)
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: AppDataQuery.AppDataData) {
    writer.i1("mobileApp")
    h4.d_2.b(h4.d_2.d<AppDataQuery.MobileApp>(MobileAppSettingsAdapter)).a(writer, customScalarAdapters, value.mobileAppAlias)
  }
}

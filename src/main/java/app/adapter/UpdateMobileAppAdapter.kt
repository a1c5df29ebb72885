/*
 * Reads and writes the result object of UpdateMobileAppMutation: a required string id and a
 * nullable Boolean notificationsEnabled. fromJson fills the two from whichever names appear and
 * fails without an id. toJson writes id, then notificationsEnabled, with a null flag written as
 * JSON null.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.graphql.operations.UpdateMobileAppMutation

object UpdateMobileAppAdapter: Adapter<UpdateMobileAppMutation.UpdateMobileApp> {
  /**
   * Index 0 is "id" and index 1 is "notificationsEnabled". The branches in fromJson rely on this order.
   */
  private val fieldNames = listOf("id", "notificationsEnabled")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateMobileAppMutation.UpdateMobileApp {
    var id: String? = null
    var notificationsEnabled: Boolean? = null

    while(true) {
      when(reader.selectName(fieldNames)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        // NullableBooleanAdapter takes true, false or JSON null.
        1 -> notificationsEnabled = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // id!! throws a NullPointerException when "id" is absent, while {"id":"a"} alone gives
    // notificationsEnabled = null.
    return UpdateMobileAppMutation.UpdateMobileApp(id!!, notificationsEnabled)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateMobileAppMutation.UpdateMobileApp) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("notificationsEnabled")
    NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.notificationsEnabled)
  }
}

/*
 * Reads and writes the data of UpdateMobileAppMutation, passing its optional "updateMobileApp"
 * field to UpdateMobileAppAdapter wrapped in obj() and nullable(). A missing or null field gives
 * Data with updateMobileApp = null rather than an error. toJson writes a null field as JSON null.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import app.graphql.operations.UpdateMobileAppMutation

object UpdateMobileAppDataAdapter: Adapter<UpdateMobileAppMutation.Data> {
  /**
   * Index 0 is "updateMobileApp", the only branch handled in fromJson.
   */
  private val fieldNames = listOf("updateMobileApp")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateMobileAppMutation.Data {
    var updateMobileApp: UpdateMobileAppMutation.UpdateMobileApp? = null
    while(true) {
      when(reader.selectName(fieldNames)) {
        // obj() puts the nested object's braces around UpdateMobileAppAdapter, and nullable()
        // returns null for JSON null without calling it.
        0 -> updateMobileApp = app.adapter.UpdateMobileAppAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return UpdateMobileAppMutation.Data(updateMobileApp)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateMobileAppMutation.Data) {
    writer.name("updateMobileApp")
    // This is the same obj().nullable() chain as fromJson; changing only one side would leave
    // written JSON that this adapter cannot read back.
    app.adapter.UpdateMobileAppAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.updateMobileApp)
  }
}

/*
 * Reads and writes AppDataQuery.Data, whose one field "mobileApp" is passed to
 * MobileAppSettingsAdapter through obj() and nullable(). The field is optional: fromJson leaves it
 * null when the name is absent or the value is JSON null, and toJson writes a null value as JSON
 * null.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import app.graphql.operations.AppDataQuery

object AppDataAdapter : Adapter<AppDataQuery.Data> {
  /**
   * Position 0 is "mobileApp" and matches the only branch in fromJson; any other result from
   * selectName ends the loop.
   */
  private val fieldNames = listOf("mobileApp")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AppDataQuery.Data {
    var mobileApp: AppDataQuery.MobileApp? = null
    while (true) {
      when (reader.selectName(fieldNames)) {
        0 -> mobileApp = MobileAppSettingsAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return AppDataQuery.Data(mobileApp)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AppDataQuery.Data) {
    writer.name("mobileApp")
    MobileAppSettingsAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.mobileApp)
  }
}

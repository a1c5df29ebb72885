/*
 * Converts one static translation override between JSON and
 * StaticTranslationsQuery.StaticTranslationOverride, carrying an id and a message string. Both go
 * through NullableStringAdapter, so fromJson never fails on a missing or null field. toJson writes
 * a null property as JSON null.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.graphql.operations.StaticTranslationsQuery

/** Node used for custom static overrides */
object TranslationOverrideAdapter: Adapter<StaticTranslationsQuery.StaticTranslationOverride> {
  /**
   * Branch numbers in fromJson follow this order: 0 is "id" and 1 is "message". Reorder the branches
   * together with the list.
   */
  private val fieldNames = listOf("id", "message")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StaticTranslationsQuery.StaticTranslationOverride {
    // Missing names leave these null, so {"message":"Hi"} yields id = null and message = "Hi".
    var id: String? = null
    var message: String? = null

    loop@ while (true) {
      when (reader.selectName(fieldNames)) {
        0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        1 -> message = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // There are no !! checks here, so an empty object still gives an override, with both
    // properties null.
    return StaticTranslationsQuery.StaticTranslationOverride(
        id = id,
        message = message
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StaticTranslationsQuery.StaticTranslationOverride) {
    // The written order is id, then message, the same order as fieldNames.
    writer.name("id")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("message")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.message)
  }
}

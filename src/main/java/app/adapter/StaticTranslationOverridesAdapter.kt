package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import app.graphql.operations.StaticTranslationsQuery

/** Nodes used for custom static translations */
object StaticTranslationOverridesAdapter: Adapter<StaticTranslationsQuery.Data> {
  /**
   * Positions in this list are the branch numbers in fromJson: index 0 is "staticTranslationOverrides".
   * Add new names at the end or renumber the branches.
   */
  private val fieldNames = listOf("staticTranslationOverrides")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StaticTranslationsQuery.Data {
    var staticTranslationOverrides: List<StaticTranslationsQuery.StaticTranslationOverride?>? = null
    loop@ while (true) {
      when (reader.selectName(fieldNames)) {
        0 -> staticTranslationOverrides = TranslationOverrideAdapter.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    // If the field never appears, the list stays null. A missing field is not treated as an error
    // here.
    return StaticTranslationsQuery.Data(
        staticTranslationOverrides = staticTranslationOverrides
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StaticTranslationsQuery.Data) {
    writer.name("staticTranslationOverrides")
    // Uses the same adapter chain as fromJson. Change both together so that written and read shapes
    // match.
    TranslationOverrideAdapter.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.staticTranslationOverrides)
  }
}

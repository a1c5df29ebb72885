/*
 * Serializes the languageId variable of StaticTranslationsQuery as a JSON string through
 * StringAdapter. Reading is rejected with IllegalStateException, so the adapter is usable only for
 * writing.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.graphql.operations.StaticTranslationsQuery

/** Writes the languageId variable of the static translations query; reading is not supported. */
object LanguageInputAdapter : Adapter<StaticTranslationsQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StaticTranslationsQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StaticTranslationsQuery) {
    writer.name("languageId")
    // The value follows its name directly, as JsonWriter needs for an object member.
    StringAdapter.toJson(writer, customScalarAdapters, value.languageId)
  }
}

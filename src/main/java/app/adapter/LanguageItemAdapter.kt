/*
 * Parses and writes one entry of LanguageQuery's languages list as LanguageQuery.Language, where
 * name, id and locale are all optional strings. MeLanguagesDataAdapter drives it once per array
 * element and wraps it, so each element's braces and any null element are handled outside this
 * object.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.LanguageQuery

internal object LanguageItemAdapter : Adapter<LanguageQuery.Language> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): LanguageQuery.Language {
        var name: String? = null
        var id: String? = null
        var locale: String? = null

        loop@ while (true) {
            // Indexes follow RESPONSE_NAMES: 0 is name, 1 is id and 2 is locale. A JSON null and a
            // missing key both leave the field null.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> locale = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // Nothing is checked here, so an element {} becomes Language(null, null, null).
        return LanguageQuery.Language(
            name = name,
            id = id,
            locale = locale,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: LanguageQuery.Language,
    ) {
        // toJson writes all three keys even when their values are null, emitting JSON null for
        // each missing value.
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("id")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("locale")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.locale)
    }

    private val RESPONSE_NAMES = listOf("name", "id", "locale")
}

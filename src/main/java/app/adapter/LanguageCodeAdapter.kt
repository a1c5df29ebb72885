/*
 * Maps LanguageQuery's me object, which holds the user's id and language, between JSON and
 * LanguageQuery.Me. fromJson collects fields by their index in RESPONSE_NAMES, and toJson writes
 * them in the same order, both as plain strings.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.LanguageQuery

internal object LanguageCodeAdapter : Adapter<LanguageQuery.Me> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): LanguageQuery.Me {
        var id: String? = null
        var language: String? = null

        loop@ while (true) {
            // Index 0 is id and 1 is language, matching RESPONSE_NAMES; reordering that list
            // without the branches would swap the two values.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> language = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // Both fields are required: if either key is missing from the response, the !! throws
        // NullPointerException and the whole parse fails.
        return LanguageQuery.Me(
            id = id!!,
            language = language!!,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: LanguageQuery.Me) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("language")
        StringAdapter.toJson(writer, customScalarAdapters, value.language)
    }

    private val RESPONSE_NAMES = listOf("id", "language")
}

/*
 * Converts the object returned by UpdateUserLanguageMutation, which holds only an id, between JSON
 * and UpdateUserLanguageMutation.UpdateUserLanguage. UpdateUserLanguageDataAdapter calls it
 * through obj().nullable(), which handles the object braces and a null result.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.UpdateUserLanguageMutation

internal object UserLanguageIdAdapter : Adapter<UpdateUserLanguageMutation.UpdateUserLanguage> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateUserLanguageMutation.UpdateUserLanguage {
        var id: String? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // RESPONSE_NAMES has one entry, so only index 0 matters; any other result ends the
                // loop.
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // id is required: an object without it throws NullPointerException at !!.
        return UpdateUserLanguageMutation.UpdateUserLanguage(
            id = id!!,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateUserLanguageMutation.UpdateUserLanguage) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }

    private val RESPONSE_NAMES = listOf("id")
}

/*
 * Reads and writes the data object returned by UpdateUserLanguageMutation, delegating the nested
 * updateUserLanguage object to UserLanguageIdAdapter. The field is wrapped as nullable, so a JSON
 * null result and a missing key both leave updateUserLanguage null instead of failing.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import app.graphql.operations.UpdateUserLanguageMutation

internal object UpdateUserLanguageDataAdapter : Adapter<UpdateUserLanguageMutation.Data> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): UpdateUserLanguageMutation.Data {
        var updateUserLanguage: UpdateUserLanguageMutation.UpdateUserLanguage? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj() handles the object braces and nullable() handles the null case, so
                // UserLanguageIdAdapter only sees the id field inside.
                0 -> updateUserLanguage = UserLanguageIdAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        return UpdateUserLanguageMutation.Data(
            updateUserLanguage = updateUserLanguage,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: UpdateUserLanguageMutation.Data,
    ) {
        writer.name("updateUserLanguage")
        // The same wrapper chain is used when writing, so a null value is written as JSON null.
        UserLanguageIdAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.updateUserLanguage)
    }

    private val RESPONSE_NAMES = listOf("updateUserLanguage")
}

/*
 * Serializes the locale variable of UpdateUserLanguageMutation as a single JSON string field,
 * serving only the write direction.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.UpdateUserLanguageMutation

internal object LocaleInputAdapter : Adapter<UpdateUserLanguageMutation> {
    /**
     * Reading is not supported: any call throws IllegalStateException, so this adapter must never
     * be placed on the response path.
     */
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ) = throw IllegalStateException("Input type used in output position")

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: UpdateUserLanguageMutation,
    ) {
        // Only the name and value pair is written; the caller opens and closes the surrounding
        // object.
        writer.name("locale")
        StringAdapter.toJson(writer, customScalarAdapters, value.locale)
    }
}

/*
 * Maps the data of the user messages query, a single optional count of unseen messages, to and
 * from JSON.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.applications.UserMessagesQuery.Data

object UnseenMessagesCountAdapter : Adapter<Data> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
        var userMessagesUnseenCount: Int? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Nullable reading means JSON null and an absent key both give null, and neither
                // throws.
                0 -> userMessagesUnseenCount = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // There is no !! here, so an empty object {} builds Data with userMessagesUnseenCount =
        // null.
        return Data(
            userMessagesUnseenCount = userMessagesUnseenCount
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Data) {
        // The written key is the model field name.
        writer.name("userMessagesUnseenCount")
        // A null count is written as JSON null rather than omitted.
        NullableIntAdapter.toJson(writer, customScalarAdapters, value.userMessagesUnseenCount)
    }

    private val RESPONSE_NAMES: List<String> = listOf("userMessagesUnseenCount")
}

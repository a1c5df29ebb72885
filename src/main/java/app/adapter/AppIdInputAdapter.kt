/*
 * Writes the appId variable of AppDataQuery as a JSON string through StringAdapter. fromJson is
 * not supported and always throws IllegalStateException, so this adapter can only write.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.graphql.operations.AppDataQuery

object AppIdInputAdapter: Adapter<AppDataQuery> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): AppDataQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: AppDataQuery
    ) {
        writer.name("appId")
        // value.appId goes to StringAdapter, which is typed for a non-null String.
        StringAdapter.toJson(writer, customScalarAdapters, value.appId)
    }
}

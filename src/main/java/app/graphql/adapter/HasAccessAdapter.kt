/*
 * Converts the single-field hasAccess object of the watchlist data to and from JSON, reading
 * inside an object whose braces the caller handles and writing the key back under the same name.
 */
package app.graphql.adapter

import app.applications.WatchlistData
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object HasAccessAdapter: Adapter<WatchlistData.HasAccess> {
    private val RESPONSE_NAMES = listOf("hasAccess")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): WatchlistData.HasAccess {
        var hasAccess: Boolean? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> hasAccess = BooleanAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A missing hasAccess key makes the !! throw NullPointerException instead of defaulting to
        // false.
        return WatchlistData.HasAccess(
                hasAccess = hasAccess!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: WatchlistData.HasAccess) {
        writer.name("hasAccess")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasAccess)
    }
}

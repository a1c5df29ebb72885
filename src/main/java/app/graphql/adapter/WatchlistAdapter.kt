/*
 * Converts the watchlist query data, whose single optional watchlist object is handed to
 * HasAccessAdapter.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import app.applications.WatchlistData

object WatchlistAdapter : Adapter<WatchlistData.Data> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): WatchlistData.Data {
        var watchlist: WatchlistData.HasAccess? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // nullable() is the outer wrapper, so a JSON null yields null without obj()
                // opening an object. Otherwise obj() brackets the HasAccessAdapter read.
                0 -> watchlist = HasAccessAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // An absent watchlist key also leaves the value null, so a missing field never throws
        // here.
        return WatchlistData.Data(watchlist = watchlist)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: WatchlistData.Data) {
        writer.name("watchlist")
        // A null watchlist is written as JSON null, and a present one as a nested object.
        HasAccessAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.watchlist)
    }

    private val RESPONSE_NAMES: List<String> = listOf("watchlist")
}

package app.graphql.adapter

import app.applications.WatchlistData
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object WatchlistAdapter : b_2<WatchlistData.Data> {

    override fun b(reader: f_2, customScalarAdapters: y_2): WatchlistData.Data {
        var watchlist: WatchlistData.HasAccess? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                // The value may be null; reading does not fail when watchlist is null.
                0 -> watchlist = d_2.b(d_2.d(HasAccessAdapter, false, 1, null)).b(reader, customScalarAdapters)
                else -> break
            }
        }
        // Data has no required field.
        return WatchlistData.Data(watchlist = watchlist)
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: WatchlistData.Data) {
        writer.i1("watchlist")
        d_2.b(d_2.d(HasAccessAdapter, false, 1, null)).a(writer, customScalarAdapters, value.watchlist)
    }

    private val RESPONSE_NAMES: List<String> = listOf("watchlist")
}

package app.applications

/**
 * The data of the watchlist selections (app.graphql.queries.WatchlistAccessQuery).
 */
object WatchlistData {
    data class Data(val watchlist: HasAccess?)

    data class HasAccess(val hasAccess: Boolean)
}

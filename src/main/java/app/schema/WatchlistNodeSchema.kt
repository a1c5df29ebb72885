/*
 * Exposes one Apollo object type descriptor named WatchlistNode, reachable without an instance.
 */
package app.schema

import com.apollographql.apollo3.api.ObjectType


class WatchlistNodeSchema {
    companion object {
      val watchlistNodeType:ObjectType = ObjectType("WatchlistNode")
    }
}

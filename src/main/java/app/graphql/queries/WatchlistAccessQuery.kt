/*
 * Selects the nullable watchlist node and its non-null hasAccess flag. watchlistAccessFields must
 * stay declared above watchlistFields, because object properties initialize in order and the outer
 * list nests the inner one.
 */
package app.graphql.queries

import app.schema.BooleanSchema
import app.schema.WatchlistNodeSchema
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

object WatchlistAccessQuery {
    val fields: List<CompiledSelection>
        get() = watchlistFields

    private val watchlistAccessFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("hasAccess", BooleanSchema.booleanType.notNull()).build()
    )

    private val watchlistFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("watchlist", WatchlistNodeSchema.watchlistNodeType).selections(
            watchlistAccessFields
        ).build()
    )
}

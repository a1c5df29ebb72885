/*
 * Selects one top-level field, userMessagesUnseenCount, declared as a nullable Int, and exposes it
 * through fields.
 */
package app.graphql.queries

import app.schema.IntSchema
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection

object UnseenMessagesCountQuery {
    val fields: List<CompiledSelection>
        get() = unseenMessagesCountFields

    private val unseenMessagesCountFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("userMessagesUnseenCount", IntSchema.intType).build()
    )
}

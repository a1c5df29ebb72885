/*
 * Defines a variable-free Apollo query for the user's unseen message count.
 * UnseenMessagesCountAdapter parses the response into Data. Because the query holds no state,
 * every instance is treated as the same query.
 */
package app.applications

import app.graphql.adapter.UnseenMessagesCountAdapter
import app.graphql.queries.UnseenMessagesCountQuery
import app.schema.QuerySchema
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

class UserMessagesQuery : Query<UserMessagesQuery.Data> {


    /**
     * The adapter is created with `obj(false)`.
     */
    override fun adapter(): Adapter<Data> {
        return UnseenMessagesCountAdapter.obj(false)
    }

    override fun rootField(): CompiledField {
        return CompiledField.Builder("data", QuerySchema.queryType).selections(UnseenMessagesCountQuery.fields).build()
    }

    /**
     * With no fields to compare, equality depends only on the runtime class, and `hashCode` uses
     * the class hash so equal instances hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other::class == UserMessagesQuery::class
    }

    override fun hashCode(): Int {
        return UserMessagesQuery::class.hashCode()
    }

    /**
     * Left empty because the document declares no variables.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {

    }

    override fun document(): String {
        return "query UserMessages { userMessagesUnseenCount }"
    }

    override fun id(): String {
        return "89986c988851492ab8905e20def3a1e67fe03252637431917415459995587706"
    }

    override fun name(): String {
        return "UserMessages"
    }

    /**
     * `unseenCount` simply exposes `userMessagesUnseenCount` and is null whenever that field is
     * null.
     */
    data class Data(val userMessagesUnseenCount: Int?) : Query.Data{
        val unseenCount: Int? get() = userMessagesUnseenCount

    }

    companion object
}

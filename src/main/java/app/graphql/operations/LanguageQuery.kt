/*
 * Builds the query with no variables that fetches the current user's id and language together with
 * the list of available languages. MeLanguagesDataAdapter parses the reply into Data, and
 * rootField() takes the matching selections from MeLanguagesQuery under the query root type.
 * Equality and hashing depend only on the class, so any two instances are equal.
 */
package app.graphql.operations

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.MeLanguagesDataAdapter
import app.graphql.MeLanguagesQuery
import app.graphql.scalar.QueryType

class LanguageQuery : Query<LanguageQuery.Data> {
    /**
     * The alias languages: Languages makes the server return that list under the key languages,
     * which is the name Data uses.
     */
    override fun document(): String =
        "query Language { me { id language } languages: Languages { name id locale } }"

    override fun name(): String = "Language"

    override fun id(): String = "e98589b2c69c374356b58d6cbf7183df20f9cd2086515cc694bdb798ed1d2546"

    override fun rootField(): CompiledField =
        CompiledField
            .Builder("data", type = QueryType.type)
            .selections(MeLanguagesQuery.selections)
            .build()

    override fun adapter(): Adapter<Data> = MeLanguagesDataAdapter.obj()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // no variables
    }

    override fun equals(other: Any?): Boolean = other != null && other::class == LanguageQuery::class

    override fun hashCode() = LanguageQuery::class.hashCode()

    /**
     * me is required, but the languages list, each entry in it and every field of a Language may
     * be null, so callers have to filter before using an id or locale.
     */
    data class Data(val me: Me, val languages: List<Language?>?) : Query.Data

    data class Me(val id: String, val language: String)

    data class Language(val name: String?, val id: String?, val locale: String?)

    companion object
}

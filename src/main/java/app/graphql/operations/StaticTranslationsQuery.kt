/*
 * Defines a GraphQL query that fetches the translation overrides for one language. Apollo calls
 * serializeVariables to write languageId through LanguageInputAdapter, sends document() under the
 * name StaticTranslations, and parses the reply into Data with StaticTranslationOverridesAdapter.
 * Both the list and each of its entries may be null, as may each id and message.
 */
package app.graphql.operations

import app.adapter.LanguageInputAdapter
import app.adapter.StaticTranslationOverridesAdapter
import app.graphql.StaticTranslationOverridesQuery
import app.graphql.scalar.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class StaticTranslationsQuery(val languageId: String) :
    Query<StaticTranslationsQuery.Data> {
    /**
     * StaticTranslationOverridesAdapter turns the response JSON into Data, and obj() wraps it so
     * it can read a JSON object.
     */
    override fun adapter(): Adapter<Data> = StaticTranslationOverridesAdapter.obj()

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
        LanguageInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun rootField(): CompiledField = CompiledField.Builder("data", QueryType.type)
        .selections(StaticTranslationOverridesQuery.selections)
        .build()

    /**
     * The variable name languageId in this document must match the key LanguageInputAdapter
     * writes; otherwise the server sees the required variable as missing.
     */
    override fun document(): String =
        "query StaticTranslations(\$languageId: ID!) { staticTranslationOverrides(languageId: \$languageId) { id message } }"

    override fun id(): String = "24cf5e604fab852afbae2296dc8b5ed456d4ad5e4837f83b53769a0ebf0cd4a5"

    override fun name(): String = "StaticTranslations"

    data class Data(
        val staticTranslationOverrides: List<StaticTranslationOverride?>?,
    ) : Query.Data

    data class StaticTranslationOverride(
        val id: String?,
        val message: String?,
    )

    companion object
}

/*
 * Builds the query with no variables that fetches the mobile feature flags as a single field. The
 * runtime sends document() without variables, and MobileFeatureFlagsAdapter parses the reply into
 * Data. rootField() takes its selections from MobileFeatureFlagsQuery under the query root type.
 */
package app.graphql.operations

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.MobileFeatureFlagsAdapter
import app.graphql.MobileFeatureFlagsQuery
import app.graphql.scalar.QueryType

class FeatureFlagsQuery : Query<FeatureFlagsQuery.Data> {
    /**
     * mobileFeatureFlags has no sub-selection, so its whole value arrives as one JSON value, which
     * Data keeps as an untyped map.
     */
    override fun document(): String = "query FeatureFlags { mobileFeatureFlags }"

    override fun id(): String = "d504c5c087dbf4fc89b4050e5925a0a78dc40c3cbd1c030edb0c293c6ea873fc"

    override fun name(): String = "FeatureFlags"

    override fun adapter(): Adapter<Data> = MobileFeatureFlagsAdapter.obj()

    override fun rootField(): CompiledField =
        CompiledField
            .Builder("data", type = QueryType.type)
            .selections(MobileFeatureFlagsQuery.selections)
            .build()

    /**
     * Any two instances compare equal because the query has no variables, which matches the
     * class-based hashCode.
     */
    override fun equals(other: Any?): Boolean = other != null && other::class == FeatureFlagsQuery::class

    override fun hashCode() = FeatureFlagsQuery::class.hashCode()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // no variables
    }

    /**
     * The values are Any?, so callers must cast each entry themselves and handle both absent keys
     * and null values.
     */
    data class Data(val mobileFeatureFlags: Map<String, Any?>) : Query.Data

    companion object
}

/*
 * Converts the paging block of the applications query between JSON and PageInfo, reading
 * endCursor, hasNextPage and __typename in any key order and writing them back in a fixed order.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object PageInfoAdapter: Adapter<GetApplicationsQuery.PageInfo> {
    private val RESPONSE_NAMES = listOf("endCursor", "hasNextPage", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.PageInfo {
        var endCursor: String? = null
        var hasNextPage: Boolean? = null
        var typename: String? = null
        while (true) {
            // endCursor is read with the nullable adapter, so both a missing key and a JSON null
            // leave it null; hasNextPage and __typename use non-null adapters.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> endCursor = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                2 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // For example, endCursor null, hasNextPage false and __typename "PageInfo" build
        // PageInfo(null, false, "PageInfo"); if hasNextPage or __typename never arrived, the !!
        // throws NullPointerException.
        return GetApplicationsQuery.PageInfo(
                endCursor = endCursor,
                hasNextPage = hasNextPage!!,
                __typename = typename!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.PageInfo) {
        writer.name("endCursor")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.endCursor)
        writer.name("hasNextPage")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
}

/*
 * Reads and writes one page-info object of the without-schema-id applications query. fromJson
 * matches keys against FIELD_NAMES by position, fills three locals and builds PageInfo from them,
 * and toJson writes the same three keys back. endCursor is the only field allowed to be null.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.applications.GetApplicationsWithoutSchemaIdQuery

object PageInfoWithoutSchemaIdAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.PageInfo> {
    /**
     * Positions 0 to 2 are the branch numbers in fromJson. Reordering this list without changing
     * the branches would put values into the wrong fields, such as a boolean read where endCursor
     * belongs.
     */
    private val FIELD_NAMES = listOf("endCursor", "hasNextPage", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.PageInfo {
        var endCursor: String? = null
        var hasNextPage: Boolean? = null
        var __typename: String? = null
        // The loop ends at the first selectName result outside 0 to 2. For example, for
        // {"endCursor":null,"hasNextPage":false,"__typename":"PageInfo"} the three branches run in
        // turn and the next result breaks out.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // endCursor uses NullableStringAdapter and may be null; hasNextPage and __typename are required.
                0 -> endCursor = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
                2 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // If hasNextPage or __typename is missing, its !! throws NullPointerException; a null
        // endCursor passes through.
        return GetApplicationsWithoutSchemaIdQuery.PageInfo(
            endCursor = endCursor,
            hasNextPage = hasNextPage!!,
            __typename = __typename!!
        )
    }

    /**
     * Only keys and values are written here, with no beginObject, so the caller must already have
     * opened the object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.PageInfo) {
        // Written in FIELD_NAMES order, null endCursor included.
        writer.name("endCursor")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.endCursor)
        writer.name("hasNextPage")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }

}

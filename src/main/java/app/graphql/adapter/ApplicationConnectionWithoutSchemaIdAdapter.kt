/*
 * Converts one page of applications between JSON and the query's ApplicationTypes value: fromJson
 * reads the nodes list, pageInfo, totalCount and __typename in whatever order the keys arrive, and
 * toJson writes the same four keys in a fixed order. Both methods work inside an object whose
 * braces the caller opens and closes, as obj() does.
 */
package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

object ApplicationConnectionWithoutSchemaIdAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.ApplicationTypes> {
    /**
     * Positions here are the indexes selectName returns, so the when branches below depend on this
     * order; reordering the list without the branches would send values to the wrong adapters.
     */
    private val RESPONSE_NAMES = listOf("nodes", "pageInfo", "totalCount", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.ApplicationTypes {
        var nodes: List<GetApplicationsWithoutSchemaIdQuery.Node>? = null
        var pageInfo: GetApplicationsWithoutSchemaIdQuery.PageInfo? = null
        var totalCount: Int? = null
        var typename: String? = null
        // The loop ends when selectName reports no further listed name; a key that appears twice
        // is simply overwritten by its later value.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> nodes = ApplicationTypeWithoutSchemaIdAdapter.obj().list().fromJson(reader, customScalarAdapters)
                // pageInfo is a nested object read by PageInfoWithoutSchemaIdAdapter inside obj().
                1 -> pageInfo = PageInfoWithoutSchemaIdAdapter.obj().fromJson(reader, customScalarAdapters)
                2 -> totalCount = IntAdapter.fromJson(reader, customScalarAdapters)
                3 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Every field is required: if any of the four keys never arrived, the !! throws
        // NullPointerException instead of building a partial page.
        return GetApplicationsWithoutSchemaIdQuery.ApplicationTypes(
                nodes = nodes!!,
                pageInfo = pageInfo!!,
                totalCount = totalCount!!,
                __typename = typename!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.ApplicationTypes) {
        writer.name("nodes")
        ApplicationTypeWithoutSchemaIdAdapter.obj().list().toJson(writer, customScalarAdapters, value.nodes)
        writer.name("pageInfo")
        PageInfoWithoutSchemaIdAdapter.obj().toJson(writer, customScalarAdapters, value.pageInfo)
        writer.name("totalCount")
        IntAdapter.toJson(writer, customScalarAdapters, value.totalCount)
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
}

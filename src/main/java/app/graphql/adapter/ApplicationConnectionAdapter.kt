/*
 * Reads and writes the paged list of application types: a nodes array, a pageInfo object, a
 * totalCount and a __typename. fromJson gathers the four keys in any order, then demands all of
 * them. Each node is delegated to ApplicationTypeAdapter and the page info to PageInfoAdapter,
 * both wrapped in obj() so that every nested object is opened and closed around them.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsQuery.ApplicationTypes
import app.applications.GetApplicationsQuery.Node
import app.applications.GetApplicationsQuery.PageInfo

object ApplicationConnectionAdapter :
    Adapter<ApplicationTypes> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ApplicationTypes {
        var _nodes: List<Node>? = null
        var _pageInfo: PageInfo? = null
        var _totalCount: Int? = null
        var _typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // list() reads the JSON array, so [] gives an empty list rather than null.
                0 -> _nodes = ApplicationTypeAdapter.obj().list().fromJson(reader, customScalarAdapters)
                1 -> _pageInfo = PageInfoAdapter.obj().fromJson(reader, customScalarAdapters)
                2 -> _totalCount = IntAdapter.fromJson(reader, customScalarAdapters)
                3 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // All four fields are required. A response lacking any of these keys throws
        // NullPointerException at its !! instead of producing a partial model.
        return ApplicationTypes(
            nodes = _nodes!!,
            pageInfo = _pageInfo!!,
            totalCount = _totalCount!!,
            __typename = _typename!!
        )
    }

    /**
     * Keys are written in the same order as RESPONSE_NAMES, with nodes written as an array of
     * objects.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ApplicationTypes) {
        writer.name("nodes")
        ApplicationTypeAdapter.obj().list().toJson(writer, customScalarAdapters, value.nodes)
        writer.name("pageInfo")
        PageInfoAdapter.obj().toJson(writer, customScalarAdapters, value.pageInfo)
        writer.name("totalCount")
        IntAdapter.toJson(writer, customScalarAdapters, value.totalCount)
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }

    /**
     * Positions here are the branch numbers used in fromJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf("nodes", "pageInfo", "totalCount", "__typename")
}

/*
 * Converts the pages wrapper of the applications query, whose single nodes key holds a required
 * list of page items read and written element by element with PageItemAdapter.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

/**
 * Wraps the nodes list; the list and its elements are required.
 */
object NodeListAdapter: Adapter<GetApplicationsQuery.Pages> {
    private val RESPONSE_NAMES = listOf("nodes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.Pages {
        var nodes: List<GetApplicationsQuery.Node2>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj(true) is the buffered form of obj(): each element is read fully into memory
                // before PageItemAdapter gets it, which makes rewinding within an element
                // possible; toJson below uses the same wrapper so both directions match.
                0 -> nodes = PageItemAdapter.obj(true).list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return GetApplicationsQuery.Pages(
                nodes = nodes!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.Pages) {
        writer.name("nodes")
        PageItemAdapter.obj(true).list().toJson(writer, customScalarAdapters, value.nodes)
    }
}

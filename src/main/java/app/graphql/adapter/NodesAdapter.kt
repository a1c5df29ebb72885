/*
 * Wraps the navigation object, whose only field is a nodes array. Each element is an object read
 * and written by ProgramAdapter. A missing nodes key throws NullPointerException when the
 * Navigation is built.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsQuery.Navigation
import app.applications.GetApplicationsQuery.Node1

object NodesAdapter : Adapter<Navigation> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Navigation {
        var _nodes: List<Node1>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj() opens each array element before ProgramAdapter selects its keys. list()
                // turns the JSON array into a List, which is empty for [].
                0 -> _nodes = app.graphql.adapter.ProgramAdapter.obj().list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return Navigation(
            nodes = _nodes!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Navigation) {
        writer.name("nodes")
        app.graphql.adapter.ProgramAdapter.obj().list().toJson(writer, customScalarAdapters, value.nodes)
    }

    private val RESPONSE_NAMES: List<String> = listOf("nodes")
}

/*
 * Converts the navigation object, which holds only a nodes list, to and from
 * GetApplicationsWithoutSchemaIdQuery.Navigation. Each list element is an object read and written
 * by ProgramWithoutSchemaIdAdapter, wrapped with obj() without buffering. The chain therefore
 * continues into each program and, through it, that program's pages.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsWithoutSchemaIdQuery

object NavigationNodesAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.Navigation> {
    private val FIELD_NAMES = listOf("nodes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Navigation {
        var nodes: List<GetApplicationsWithoutSchemaIdQuery.Node1>? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // The element adapter is wrapped once more for the list, so each node goes through
                // ProgramWithoutSchemaIdAdapter.
                0 -> nodes = ProgramWithoutSchemaIdAdapter.obj().list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // An absent nodes key throws NullPointerException here, while an empty JSON array gives an
        // empty list instead.
        return GetApplicationsWithoutSchemaIdQuery.Navigation(
            nodes = nodes!!
        )
    }

    /**
     * Writes the same key and the same element wrapping that fromJson reads, so both directions
     * stay symmetric.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Navigation) {
        writer.name("nodes")
        ProgramWithoutSchemaIdAdapter.obj().list().toJson(writer, customScalarAdapters, value.nodes)
    }

}

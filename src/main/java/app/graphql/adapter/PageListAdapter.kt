/*
 * Handles a program's pages object, which wraps a nodes list of page items. Each element goes
 * through PageItemWithoutSchemaIdAdapter wrapped in obj(true), a buffered object. That rewind in
 * PageItemWithoutSchemaIdAdapter depends on this buffering, because it reads fragment fields in a
 * second pass over the same element.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsWithoutSchemaIdQuery

object PageListAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.Pages> {
    private val FIELD_NAMES = listOf("nodes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Pages {
        var nodes: List<GetApplicationsWithoutSchemaIdQuery.Node2>? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // Elements use PageItemWithoutSchemaIdAdapter.obj(true), so each node goes through the
                // __typename check there.
                0 -> nodes = PageItemWithoutSchemaIdAdapter.obj(true).list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // A missing nodes key throws NullPointerException, while an empty array is accepted as an
        // empty list.
        return GetApplicationsWithoutSchemaIdQuery.Pages(
            nodes = nodes!!
        )
    }

    /**
     * Uses the same buffered element wrapping as fromJson, so written pages read back the same
     * way.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Pages) {
        writer.name("nodes")
        PageItemWithoutSchemaIdAdapter.obj(true).list().toJson(writer, customScalarAdapters, value.nodes)
    }

}

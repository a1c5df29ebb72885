/*
 * Converts one navigation node into GetApplicationsWithoutSchemaIdQuery.Node1, which has an id, a
 * name, an optional icon and a pages object. The pages object goes to PageListAdapter through
 * obj(), which handles the nested object's braces, and from there each page is read by
 * PageItemWithoutSchemaIdAdapter. Reading accepts keys in any order, and writing emits them in
 * FIELD_NAMES order.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsWithoutSchemaIdQuery

object ProgramWithoutSchemaIdAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.Node1> {
    /**
     * Branch numbers in fromJson follow this order.
     */
    private val FIELD_NAMES = listOf("id", "name", "icon", "pages")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Node1 {
        var id: String? = null
        var name: String? = null
        var icon: String? = null
        var pages: GetApplicationsWithoutSchemaIdQuery.Pages? = null
        // Each recognised key fills its local, and the else branch ends the loop. A duplicate key
        // keeps the last value read.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                // icon is read with NullableStringAdapter, not StringAdapter, and it is the only field left nullable in
                // the result.
                2 -> icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> pages = PageListAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // id, name and pages must have appeared, or !! throws NullPointerException. icon passes
        // through as null, for example for a node with no icon key.
        return GetApplicationsWithoutSchemaIdQuery.Node1(
            id = id!!,
            name = name!!,
            icon = icon,
            pages = pages!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Node1) {
        // Only the two required strings share StringAdapter inside run; icon and pages use their own
        // adapters.
        StringAdapter.run {
            writer.name("id")
            toJson(writer, customScalarAdapters, value.id)
            writer.name("name")
            toJson(writer, customScalarAdapters, value.name)
        }
        // icon is written even when null, so the output always carries all four keys.
        writer.name("icon")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)
        writer.name("pages")
        PageListAdapter.obj().toJson(writer, customScalarAdapters, value.pages)
    }

}

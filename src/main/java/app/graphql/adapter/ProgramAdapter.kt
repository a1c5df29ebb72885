/*
 * Converts a program node, Node1: a required id and name, an optional icon, and a required pages
 * object read by NodeListAdapter. Keys may arrive in any order, and toJson emits them in
 * RESPONSE_NAMES order.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsQuery.Node1
import app.applications.GetApplicationsQuery.Pages

object ProgramAdapter: Adapter<Node1> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Node1 {
        var _id: String? = null
        var _name: String? = null
        var _icon: String? = null
        var _pages: Pages? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
                // icon accepts JSON null, and an absent icon key also leaves it null.
                2 -> _icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // pages is a nested object, so obj() opens and closes it around NodeListAdapter.
                3 -> _pages = NodeListAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A missing id, name or pages throws NullPointerException at its !!. A program that has
        // those three keys but no icon builds with icon = null.
        return Node1(
            id = _id!!,
            name = _name!!,
            icon = _icon,
            pages = _pages!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Node1) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("icon")
        // A null icon is written as an explicit JSON null rather than left out.
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)
        writer.name("pages")
        NodeListAdapter.obj().toJson(writer, customScalarAdapters, value.pages)
    }

    /**
     * Positions here are the branch numbers in fromJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "name", "icon", "pages")
}

/*
 * Converts one switchable role, an object with a required string id and name, to and from JSON.
 * The caller supplies the surrounding object braces, as ApplicationAdapter does through obj().
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object IdNameAdapter: Adapter<GetApplicationsQuery.SwitchableRole> {
    /**
     * Index 0 is id and index 1 is name, matching the branches in fromJson.
     */
    private val RESPONSE_NAMES = listOf("id", "name")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.SwitchableRole {
        var id: String? = null
        var name: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A role missing id or name throws NullPointerException here instead of yielding a partial
        // role.
        return GetApplicationsQuery.SwitchableRole(
                id = id!!,
                name = name!!
        )
    }

    /**
     * Keys are written in the order id, name, inside an object the caller has already opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.SwitchableRole) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
    }
}
